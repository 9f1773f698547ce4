/*
 * Delayed cleanup posted by $Code$1$2. Once its fragment is ready, and unless the activity is
 * finishing, it removes the results fragment, allowing state loss, then calls access$2100 on the
 * activity.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ZoomSessionActivityImpl$Code$1$2$3 extends FragmentRunnable {
    private ZoomSessionActivityImpl$Code$1$2 outer;

    ZoomSessionActivityImpl$Code$1$2$3(ZoomSessionActivityImpl$Code$1$2 outer, Fragment fragment) {
        super(fragment);
        this.outer = outer;
    }

    @Override
    final void onFragmentReady() {
        if(this.outer.parent.code.impl.isFinishing()) {
            return;
        }

        this.outer.parent.code.impl.getFragmentManager().beginTransaction().remove(this.outer.parent.code.impl.resultsFragment).commitAllowingStateLoss();
        ZoomSessionActivityImpl.access$2100(this.outer.parent.code.impl);
    }
}
