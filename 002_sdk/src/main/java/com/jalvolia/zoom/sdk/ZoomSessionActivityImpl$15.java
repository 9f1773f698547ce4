/*
 * Runs once its fragment is ready. It removes the activity's results fragment, if there is one,
 * and then calls access$2100 on the activity. Nothing happens while the activity is finishing.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.app.FragmentTransaction;

final class ZoomSessionActivityImpl$15 extends FragmentRunnable {
    private ZoomSessionActivityImpl activity;

    ZoomSessionActivityImpl$15(ZoomSessionActivityImpl impl, Fragment fragment) {
        super(fragment);
        this.activity = impl;
    }

    @Override
    public final void onFragmentReady() {
        if(this.activity.isFinishing()) {
            return;
        }

        FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
        if(this.activity.resultsFragment != null && !this.activity.isFinishing()) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where plain commit would throw.
            transaction.remove(this.activity.resultsFragment).commitAllowingStateLoss();
        }

        ZoomSessionActivityImpl.access$2100(this.activity);
    }
}
