/*
 * Error dialog that reads header, message and icon resource ids from its arguments, shows them
 * with an OK button, and hands control back to the hosting capture activity. Control returns when
 * the user presses back or when the dialog finishes fading out.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.widget.TextView;

public final class ErrorFragment extends ZoomDialogFragment {
    private boolean zoomAuthentication;
    private int headerTextId;
    private int errorTextId;
    private int iconId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every id stays 0 and the flag stays false.
        if (getArguments() != null) {
            this.headerTextId = getArguments().getInt("header");
            this.errorTextId = getArguments().getInt("error");
            this.iconId = getArguments().getInt("icon");
            this.zoomAuthentication = getArguments().getBoolean("zoomAuthentication");
        }
    }

    @Override
    protected final void onViewReady() {
        super.dialogIcon.setText(this.iconId);
        super.dialogHeader.setText(this.headerTextId);
        this.setMessage(this.errorTextId);
        ((TextView)super.actionButton).setText(R.string.zoom_action_ok);
    }

    /**
     * Both dismissal paths resume the host, so the fragment must sit in a BaseCaptureActivity or
     * the cast throws ClassCastException.
     */
    @Override
    protected final void onBackClicked() {
        ((BaseCaptureActivity)this.getActivity()).onCameraReady();
    }

    @Override
    protected final void onFadeOutEnd() {
        ((BaseCaptureActivity)this.getActivity()).onCameraReady();
    }
}
