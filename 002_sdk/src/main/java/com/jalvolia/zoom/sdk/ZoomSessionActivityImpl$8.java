/*
 * Listener that runs when an animation ends. If BaseCamera.isSupported reports the device
 * unsupported, it gives the camera container zero-size RelativeLayout params. Their margins are
 * set to the container's current left, top, right and bottom edges.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class ZoomSessionActivityImpl$8 extends AnimatorListenerAdapter {
    private Activity val$activity;
    final private ZoomSessionActivityImpl impl;


    ZoomSessionActivityImpl$8(ZoomSessionActivityImpl zoomSessionActivityImpl1, Activity activity) {
        super();
        this.impl = zoomSessionActivityImpl1;
        this.val$activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Any exception, including one from the support check, goes to ErrorReporter instead of
        // escaping the animation callback.
        try {
            if(!BaseCamera.isSupported(this.val$activity)) {
                // Example: with edges left 10, top 20, right 300 and bottom 400, the margins
                // become 10, 20, 300, 400 and the width and height are 0.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
                ((ViewGroup.MarginLayoutParams)params).setMargins(((View)this.impl.cameraContainer).getLeft(), ((View)this.impl.cameraContainer).getTop(), ((View)this.impl.cameraContainer).getRight(), ((View)this.impl.cameraContainer).getBottom());
                ((View)this.impl.cameraContainer).setLayoutParams(params);
            }
        }
        catch(Exception e) {
            ErrorReporter.report(e);
        }
    }
}
