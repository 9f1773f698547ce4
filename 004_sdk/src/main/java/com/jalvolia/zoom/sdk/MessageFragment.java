/*
 * Shows a one-button message dialog whose header, message and icon resource IDs come through the
 * arguments bundle built by newInstance. onCreate reads them back under the same keys, and
 * onViewReady applies them. Pressing back and the end of the fade-out both report success to the
 * hosting ZoomBaseActivity.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;

public final class MessageFragment extends ZoomDialogFragment {

    /**
     * Resource ID for the header text
     */
    private int headerRes;

    /**
     * Resource ID for the error message
     */
    private int errorRes;

    /**
     * Resource ID for the icon
     */
    private int iconRes;

    private boolean zoomAuthentication;
    static MessageFragment newInstance(int header, int error, int icon, boolean zoomAuth) {

        // The keys put here must match the ones read back in onCreate.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt("header", header);
        args.putInt("error", error);
        args.putInt("icon", icon);
        args.putBoolean("zoomAuthentication", zoomAuth);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the icon and text IDs
        if (getArguments() != null) {
            headerRes = getArguments().getInt("header");
            errorRes = getArguments().getInt("error");
            iconRes = getArguments().getInt("icon");
            zoomAuthentication = getArguments().getBoolean("zoomAuthentication");
        }
    }

    @Override
    protected final void onViewReady() {
        dialogIcon.setText(iconRes);
        dialogHeader.setText(headerRes);
        setMessage(errorRes);
        actionButton.setText(R.string.zoom_action_ok);
    }

    /**
     * Back is handled like confirmation, because both ways of leaving end with onSuccess.
     */
    @Override
    protected final void onBackClicked() {
        ((ZoomBaseActivity)getActivity()).onSuccess();
    }

    @Override
    protected final void onFadeOutEnd() {
        ((ZoomBaseActivity)getActivity()).onSuccess();
    }
}
