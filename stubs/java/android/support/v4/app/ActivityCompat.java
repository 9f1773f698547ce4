// Stand-in for ActivityCompat of com.android.support:support-compat (an AAR that Maven cannot put on a class path): the
// same members as the androidx stand-in, which it inherits.
package android.support.v4.app;

public final class ActivityCompat extends androidx.core.app.ActivityCompat {
    private ActivityCompat() {
    }
}
