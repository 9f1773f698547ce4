/*
 * Dialog fragment over ZoomAuthenticationActivity that shows a message built from the failTime
 * timestamp in its arguments. It backs out of the activity after 30 seconds, on back, or on pause
 * unless the user has continued. Finishing the fade-out marks it as continued and calls
 * sessionActive. Tapping the fourth text line opens a non-cancelable alert. Every exit path
 * cancels the shared handler's pending timer.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class SessionTimeoutFragment extends ZoomDialogFragment implements View.OnClickListener, Runnable {
    private ZoomAuthenticationActivity activity;
    Dialog dialog;
    private Handler handler;
    /**
     * Set only in onFadeOutEnd, just before sessionActive. While it is false, any pause, including
     * backgrounding, backs out of the activity.
     */
    private boolean proceeded = false;
    private long failTime;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ZoomAuthenticationActivity)getActivity();

        // The fragment must be created with arguments. A missing key reads as 0.
        failTime = getArguments().getLong("failTime");
        handler = new Handler();
        // Runs run() after 30000 ms unless onPause, onBackClicked or onFadeOutEnd cancels it
        // first.
        handler.postDelayed(this, 30000);
    }

    @Override
    protected final void onViewReady() {
        super.dialogIcon.setText(R.string.zoom_sdk_icon_selfie);
        super.dialogHeader.setText(R.string.zoom_user_info_header);
        super.actionButton.setText(R.string.zoom_action_continue);
        super.background.setAlpha(1f);

        String rawResult = Long.toString(failTime);
        // Gives a 12-hour time with AM/PM marker, then month/day/two-digit year, in the device's
        // default time zone.
        java.lang.CharSequence cs = DateFormat.format("hh:mm a MM/dd/yy", Long.parseLong(rawResult));
        String result = cs.toString();

        String text3 = getResources().getString(R.string.zoom_user_info_message, result);

        super.dialogText3.setText(text3);
        super.dialogText3.setVisibility(View.VISIBLE);
        super.dialogText3.setTextSize(18);
        super.dialogText4.setText(R.string.zoom_user_info_about);
        super.dialogText4.setVisibility(View.VISIBLE);
        super.dialogText4.setOnClickListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if(dialog != null) {
            dialog.dismiss();
        }
        if(handler != null) {
            // A null token removes every pending callback, including the delayed run().
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (activity != null) {
            if(!proceeded) {
                ((Activity)activity).onBackPressed();
            }
        }
    }

    @Override
    protected final void onBackClicked() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        ((Activity)activity).onBackPressed();
    }

    @Override
    protected final void onFadeOutEnd() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        proceeded = true;
        activity.sessionActive();
    }

    public final void run() {
        // getActivity returns null once the fragment is detached, and then nothing happens.
        ZoomBaseActivity activity = (ZoomBaseActivity)getActivity();
        if(activity != null) {
            if(dialog != null) {
                dialog.dismiss();
            }
            activity.onBackPressed();
        }
    }

    public final void onClick(View view) {
        TextView icon;
        TextView title;
        TextView message;
        Button done;

        // Reloads the icon font from assets on each click.
        Typeface iconFont = Typeface.createFromAsset(activity.getAssets(), "fonts/zoom-sdk-icon.ttf");
        LayoutInflater inflater =((Activity)activity).getLayoutInflater();
        view = inflater.inflate(R.layout.zoom_alert_dialog, null);

        icon = view.findViewById(R.id.alertIcon);
        title = view.findViewById(R.id.alertTitle);
        message = view.findViewById(R.id.alertMessage);
        done = view.findViewById(R.id.doneButton);
        done.setVisibility(View.VISIBLE);

        icon.setTypeface(iconFont);

        // A color of 0 leaves the layout's own colors on the icon and button.
        if (ZoomSDK.customization.progressBackgroundColor != 0){
            icon.setTextColor(ZoomSDK.customization.progressBackgroundColor);
            done.setBackgroundColor(ZoomSDK.customization.progressBackgroundColor);
        }

        title.setText(R.string.zoom_user_info_alert_header);
        message.setText(R.string.zoom_user_info_alert_message);
        done.setText(R.string.zoom_action_ok);

        // Kept in a field so onPause, run and DismissDialogListener can dismiss it. A second click
        // replaces the reference.
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close it; only done, onPause or run can.
        dialog.setCancelable(false);

        done.setOnClickListener(new DismissDialogListener(this));

        dialog.show();

    }
}
