/*
 * Runs the subclass's onFragmentReady only if the fragment still exists and is attached when run
 * is called; otherwise run does nothing.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Runnable wrapper to ensure fragment is attached
 */
abstract class FragmentRunnable implements Runnable {
    /**
     * Held weakly, so a queued runnable does not by itself keep the fragment reachable.
     */
    private WeakReference<Fragment> fragmentRef;

    FragmentRunnable(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    abstract void onFragmentReady();

    @Override
    public void run() {
        Fragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            onFragmentReady();
        }
    }
}
