/*
 * Delayed cleanup for an ID scan retry. Once its fragment is ready, and unless the activity is
 * finishing, it removes the results fragment and then calls access$2100 on the activity.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ZoomSessionActivityImpl$IdScanCallback$2$5$3 extends FragmentRunnable {
    private ZoomSessionActivityImpl$IdScanCallback$2$5 outer;

    ZoomSessionActivityImpl$IdScanCallback$2$5$3(ZoomSessionActivityImpl$IdScanCallback$2$5 outer, Fragment fragment) {
        super(fragment);
        this.outer = outer;
    }

    @Override
    public final void onFragmentReady() {
        if(this.outer.parent.callback.impl.isFinishing()) {
            return;
        }

        // Allowing state loss keeps this one-second-delayed commit from throwing if the activity
        // has saved its state in the meantime.
        this.outer.parent.callback.impl.getFragmentManager().beginTransaction().remove(this.outer.parent.callback
                .impl.resultsFragment).commitAllowingStateLoss();
        ZoomSessionActivityImpl.access$2100(this.outer.parent.callback.impl);
    }
}
