/*
 * When an animation ends and the activity is not full screen, this pins the camera container where
 * it stands. It gives the container new RelativeLayout params whose margins are its current left,
 * top, right and bottom edges. Any exception is passed to ErrorReporter.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

final class ZoomSessionActivityImpl$10 extends AnimatorListenerAdapter {

    private Activity activity;
    private ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$10(final ZoomSessionActivityImpl impl, final Activity activity) {
        this.impl = impl;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        try {
            if (!CameraBase.isFullScreen(this.activity)) {
                // Width and height are 0 in these params, and only the margins carry the position.
                final RelativeLayout.LayoutParams relativeContainerLayoutParams2 = new RelativeLayout.LayoutParams(0, 0);
                // The edges are read after the animation has finished, so they record where the
                // animation left the view.
                relativeContainerLayoutParams2.setMargins(((View) this.impl.cameraContainer).getLeft(), ((View) this.impl.cameraContainer).getTop(), ((View) this.impl.cameraContainer).getRight(), ((View) this.impl.cameraContainer).getBottom());
                ((View) this.impl.cameraContainer).setLayoutParams(relativeContainerLayoutParams2);
            }
        }
        catch (final Exception ex) {
            ErrorReporter.reportThrowable(ex);
        }
    }
}
