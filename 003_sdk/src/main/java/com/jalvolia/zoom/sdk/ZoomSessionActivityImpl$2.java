/*
 * Replaces the fragment in containerId with the results fragment, tagged "Results" and added to
 * the "zoom" back stack.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ZoomSessionActivityImpl$2 extends FragmentAction {

    private ZoomSessionActivityImpl impl;
    ZoomSessionActivityImpl$2(final ZoomSessionActivityImpl impl, final Fragment fragment) {
        super(fragment);
        this.impl = impl;
    }

    @Override
    public final void execute() {
        // A plain commit() throws IllegalStateException if the activity state is already saved.
        this.impl.getFragmentManager().beginTransaction().replace(this.impl.containerId, this.impl.resultsFragment, "Results").addToBackStack("zoom").commit();
    }
}
