/*
 * One second after the ID scan retry starts, removes the results fragment and calls
 * ZoomSessionActivityImpl.access$1900, unless the activity is finishing.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.app.Fragment;

final class ZoomSessionActivityImpl$IdScanResultCallback$1$4$3 extends FragmentAction {

    private ZoomSessionActivityImpl$IdScanResultCallback$1$4 outer;

    ZoomSessionActivityImpl$IdScanResultCallback$1$4$3(final ZoomSessionActivityImpl$IdScanResultCallback$1$4 outer, final Fragment fragment) {
        super(fragment);
        this.outer = outer;
    }

    @Override
    public final void execute() {
        if (((Activity) this.outer.outer.outer.impl).isFinishing()) {
            return;
        }
        // resultsFragment is read when this runs, not taken from the constructor argument.
        // commitAllowingStateLoss lets the removal go through after state is saved.
        this.outer.outer.outer.impl.getFragmentManager().beginTransaction().remove(this.outer.outer.outer.impl.resultsFragment).commitAllowingStateLoss();
        ZoomSessionActivityImpl.access$1900(this.outer.outer.outer.impl);
    }
}
