/*
 * Click listener for the alert's done button that closes the dialog held in the given fragment.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    private SessionTimeoutFragment fragment;

    DismissDialogListener(SessionTimeoutFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        fragment.dialog.dismiss();
    }
}
