/*
 * Runs one second after a new screen is added. Unless the activity is finishing, it removes the
 * results fragment and calls ZoomSessionActivityImpl.access$1900.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.app.Fragment;

final class ZoomSessionActivityImpl$FaceMapResultCallback$3$3$2 extends FragmentAction {

    private ZoomSessionActivityImpl$FaceMapResultCallback$3$3 outer;

    ZoomSessionActivityImpl$FaceMapResultCallback$3$3$2(final ZoomSessionActivityImpl$FaceMapResultCallback$3$3 outer, final Fragment fragment) {
        super(fragment);
        this.outer = outer;
    }

    @Override
    final void execute() {
        if (((Activity) this.outer.outer.outer.impl).isFinishing()) {
            return;
        }
        // The fragment removed is the activity's resultsFragment field as read now, not the
        // fragment passed to the constructor.
        this.outer.outer.outer.impl.getFragmentManager().beginTransaction().remove(this.outer.outer.outer.impl.resultsFragment).commitAllowingStateLoss();
        ZoomSessionActivityImpl.access$1900(this.outer.outer.outer.impl);
    }
}
