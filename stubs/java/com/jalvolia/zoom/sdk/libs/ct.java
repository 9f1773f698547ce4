// Stand-in for a piece of the obfuscator's Gson optimisation (tool-generated, not in any registry): the marker
// interface its generated type adapters carry. The smallest form that compiles.
package com.jalvolia.zoom.sdk.libs;

public interface ct {
}
