package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the feedback bar and of the instruction headers, inflated from layouts.
 */
public class FeedbackTextView extends TextView {
    public FeedbackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
