/*
 * Once its fragment is ready, replaces the activity container's content with the results fragment,
 * tagged "Results". The transaction goes onto the "zoom" back stack, so Back can undo it.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ZoomSessionActivityImpl$2 extends FragmentRunnable {
    private ZoomSessionActivityImpl val$activity;

    ZoomSessionActivityImpl$2(ZoomSessionActivityImpl activity1, Fragment fragment) {
        super(fragment);
        this.val$activity = activity1;
    }

    @Override
    public final void onFragmentReady() {
        this.val$activity.getFragmentManager().beginTransaction().replace(this.val$activity.containerId,
                this.val$activity.resultsFragment, "Results").addToBackStack("zoom").commit();
    }
}
