// Stand-in for Space of com.android.support:support-core-ui (an AAR that Maven cannot put on a class path): an empty view.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Space extends View {
    public Space(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
