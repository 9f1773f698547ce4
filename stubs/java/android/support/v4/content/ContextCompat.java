// Stand-in for ContextCompat of com.android.support:support-compat (an AAR that Maven cannot put on a class path): the
// same members as the androidx stand-in, which it inherits.
package android.support.v4.content;

public final class ContextCompat extends androidx.core.content.ContextCompat {
    private ContextCompat() {
    }
}
