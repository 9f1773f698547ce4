/*
 * Unless the activity is already finishing, this removes the results fragment and then calls
 * ZoomSessionActivityImpl.access$1900.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

final class ZoomSessionActivityImpl$13 extends FragmentAction {

    private ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$13(final ZoomSessionActivityImpl impl, final Fragment fragment) {
        super(fragment);
        this.impl = impl;
    }

    @Override
    public final void execute() {
        if (((Activity) this.impl).isFinishing()) {
            return;
        }
        final FragmentTransaction fragmentTransaction = this.impl.getFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the removal go through even after the activity's state is
        // saved. access$1900 below still runs when resultsFragment is null.
        if (this.impl.resultsFragment != null && !((Activity) this.impl).isFinishing()) {
            fragmentTransaction.remove(this.impl.resultsFragment).commitAllowingStateLoss();
        }
        ZoomSessionActivityImpl.access$1900(this.impl);
    }
}
