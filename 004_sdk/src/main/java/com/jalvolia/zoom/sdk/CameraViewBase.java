/*
 * Provides the abstract camera preview that the SDK places in a container view, plus a factory
 * that picks its implementation. create uses a class loaded by reflection when isDebuggable
 * reports true. Otherwise it uses Camera2Preview from API 23 up or CameraSurfaceController below
 * it, then adds the view full-size and centered. String constants are rebuilt at runtime by
 * decryptString, which runs BlockCipher over a copy of STRING_KEY. Subclasses get onCameraReady
 * once, from a listener that setController attaches to the shared ZoomCameraController.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.camera2.CameraAccessException;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvolia.zoom.sdk.libs.BlockCipher;

import java.lang.reflect.Method;

abstract class CameraViewBase implements ZoomEncryptStrings {
    // key placeholder
    private static int[] STRING_KEY = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    ZoomCameraController cameraController;

    public abstract View getView();

    public abstract void onResume();

    abstract void onStart();

    abstract void onStop();

    protected abstract void onCameraReady();

    /**
     * Creates the camera view for the given activity and adds it to the container.
     * @param activity context
     * @return the created CameraViewBase
     */
    public static CameraViewBase create(ViewGroup containerView, Activity activity) throws CameraAccessException {
        CameraViewBase cameraViewBase;
        if (isDebuggable(activity)) {
            try {
                // Builds the class named by a 20-int array (40 chars) through its public
                // constructor taking an Activity; the cast throws unless that class extends
                // CameraViewBase.
                cameraViewBase = (CameraViewBase) Class.forName(decryptString(new int[]{-1450809258, -1214119423,
                        -1911857020, -1866250243, -1723786452, -1560609573, -2072127875, 1387766391, -782464891,
                        80956898, 714163502, 1905985242, 1859406709, 679927288, 456157152, -410223435, 985565550,
                        -1957951914, 1378647820, -1663494566}, 40).intern())
                        .getConstructor(Activity.class).newInstance(activity);
            } catch (Throwable e) {
                // Any lookup, constructor or cast failure is reported first and then replaced by a
                // RuntimeException with a fixed 45-char message (24 ints give 48 chars, cut to
                // 45), so this branch never falls back to the normal implementations.
                ErrorReporter.reportError(e);
                throw new RuntimeException(decryptString(new int[]{-857270854, 1798799151, 372458296, 1678897710,
                        1728717790, 1723701747, -347203246, 799669473, -1204369251, -808677564, 1681401189, 214844526,
                        1110366128, 1586477886, -375956228, 65822343, 452861827, 1711698724, 1247916484, 323726563,
                        -1019082887, -1983758090, 195753948, -1879702842}, 45).intern());
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            // The event name differs per branch: 8 ints decode to 16 chars cut to 13 here, and 10
            // ints decode to 20 chars cut to 19 for the older path.
            AnalyticsLogger.sendEvent(decryptString(new int[]{-1836825554, 731644698, 382509232, -1683281566,
                    1962584696, -1960493604, -1878297047, -685938209}, 13).intern(), null);
            cameraViewBase = new Camera2Preview(activity);
        } else {
            AnalyticsLogger.sendEvent(decryptString(new int[]{-1836825554, 731644698, 598601225, -2061644378,
                    313012650, 683249607, 1721613597, 461339168, -1346953191, 1751035725}, 19).intern(), null);
            cameraViewBase = new CameraSurfaceController(activity);
        }

        // Every branch ends here, so each implementation's getView must return a view with no
        // parent, since addView rejects a child that already has one.
        final View cameraView = cameraViewBase.getView();
        containerView.addView(cameraView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cameraView.setLayoutParams(layoutParams);

        if (Build.VERSION.SDK_INT < 24)
            cameraView.setBackgroundColor(0x00000000);
        return cameraViewBase;
    }

    // True only for a test-only build whose helper class also reports true; any failure yields false.
    private static Boolean isDebuggable(Context context) {
        try {
            boolean isTestOnly = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_TEST_ONLY));

            // Uses the same 20-int array as create, so the class whose check passes here is the
            // class create instantiates.
            Class<?> helperClass = Class.forName(decryptString(new int[]{-1450809258, -1214119423, -1911857020,
                    -1866250243, -1723786452, -1560609573, -2072127875, 1387766391, -782464891, 80956898, 714163502,
                    1905985242, 1859406709, 679927288, 456157152, -410223435, 985565550, -1957951914, 1378647820,
                    -1663494566}, 40).intern());
            Method checkMethod = helperClass.getMethod(decryptString(new int[]{1001257235, -1336297730, 1726360498,
                    1700837912, -493684541, -1598804218}, 11).intern(), Context.class);
            Object result = checkMethod.invoke(null, context);

            // The result is unboxed; a null or non-Boolean result throws, which the catch turns
            // into false.
            return isTestOnly && (Boolean) result;
        } catch (Throwable e) {
            return false;
        }
    }

    // Decodes an encrypted string: every two ints form one block of four chars.
    private static String decryptString(int[] data, int length) {
        char[] block = new char[4];
        // Each int yields two 16-bit chars (high half, then low half), so 20 ints give 40 chars;
        // data.length must be even or data[i + 1] runs past the end.
        char[] chars = new char[data.length << 1];
        // A fresh copy per call keeps STRING_KEY unchanged, whatever process does with its key
        // argument.
        int[] key = (int[]) STRING_KEY.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.process(block, key, false);
            chars[i << 1] = block[0];
            chars[(i << 1) + 1] = block[1];
            chars[(i << 1) + 2] = block[2];
            chars[(i << 1) + 3] = block[3];
        }
        // length drops the tail of the last block, e.g. 24 ints give 48 chars and length 45 keeps
        // the first 45; a length above data.length * 2 throws.
        return new String(chars, 0, length);
    }

    /**
     * The notified flag makes onCameraReady fire at most once for this view, on the first feedback
     * whose mode is not FACE_NOT_FOUND; later feedback is ignored.
     */
    final private ZoomCameraController.Listener cameraListener = new BaseCallback() {
        private Boolean notified = false;

        @Override
        public void onFeedback(SessionStatus status, CameraMode cameraMode) {
            if (!notified && cameraMode != CameraMode.FACE_NOT_FOUND) {
                notified = true;
                onCameraReady();
            }
        }
    };

    /**
     * Stores the controller and attaches cameraListener; without this call onCameraReady is never
     * triggered.
     */
    final void setController(ZoomCameraController cameraController) {
        this.cameraController = cameraController;
        this.cameraController.addListener(this.cameraListener);
    }
}
