package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cz;
import com.jalvolia.zoom.sdk.libs.dz;

import java.io.IOException;

/**
 * An empty implementation of the cz interface
 */

final class EmptyCallback implements cz {
    @Override
    public final void ˋ() { }
    @Override
    public final void ˋ(final dz resp) throws IOException { }
}
