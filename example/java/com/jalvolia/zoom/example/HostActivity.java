package com.jalvolia.zoom.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.jalvolia.zoom.sdk.AuditTrailType;
import com.jalvolia.zoom.sdk.ZoomAuthenticationActivity;
import com.jalvolia.zoom.sdk.ZoomAuthenticationResult;
import com.jalvolia.zoom.sdk.ZoomCustomization;
import com.jalvolia.zoom.sdk.ZoomEnrollmentActivity;
import com.jalvolia.zoom.sdk.ZoomEnrollmentResult;
import com.jalvolia.zoom.sdk.ZoomFaceMapProcessor;
import com.jalvolia.zoom.sdk.ZoomFaceMapResultCallback;
import com.jalvolia.zoom.sdk.ZoomIDScanMetrics;
import com.jalvolia.zoom.sdk.ZoomIDScanProcessor;
import com.jalvolia.zoom.sdk.ZoomIDScanResult;
import com.jalvolia.zoom.sdk.ZoomIDScanResultCallback;
import com.jalvolia.zoom.sdk.ZoomIDScanRetryMode;
import com.jalvolia.zoom.sdk.ZoomSessionActivity;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.jalvolia.zoom.sdk.ZoomSessionStatus;
import com.jalvolia.zoom.sdk.ZoomHybridBiometricStorageMode;
import com.jalvolia.zoom.sdk.ZoomLowLightTolerance;
import com.jalvolia.zoom.sdk.ZoomSDK;
import com.jalvolia.zoom.sdk.ZoomStrategy;
import com.jalvolia.zoom.sdk.ZoomVerificationActivity;
import com.jalvolia.zoom.sdk.ZoomVerificationResult;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A host app's part: it sets the SDK up, calls the facade and prints what each call returned.
 */
public class HostActivity extends Activity {
    static final String APP_TOKEN = "example-app-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        show("ZoomSDK.version()", () -> ZoomSDK.version());
        show("ZoomSDK.getStatus() before initialize", () -> ZoomSDK.getStatus(this));

        ZoomCustomization customization = new ZoomCustomization();
        customization.mainBackgroundColor = Color.DKGRAY;
        customization.showZoomIntro = false;
        show("ZoomSDK.setCustomization(...)", () -> {
            ZoomSDK.setCustomization(customization);
            return "set";
        });

        show("ZoomSDK.setAuditTrailType(HEIGHT_640)", () -> {
            ZoomSDK.setAuditTrailType(AuditTrailType.HEIGHT_640);
            return "set";
        });
        show("ZoomSDK.setZoomHybridBiometricStorageMode(ENHANCED)", () -> {
            ZoomSDK.setZoomHybridBiometricStorageMode(ZoomHybridBiometricStorageMode.ENHANCED);
            return "set";
        });
        show("ZoomSDK.setFailuresBeforeAuthLockout(3)", () -> {
            ZoomSDK.setFailuresBeforeAuthLockout(3);
            return "set";
        });
        show("ZoomSDK.setAuthLockoutTimeInSeconds(60)", () -> {
            ZoomSDK.setAuthLockoutTimeInSeconds(60);
            return "set";
        });
        show("ZoomSDK.setLowLightTolerance(HIGH)", () -> {
            ZoomSDK.setLowLightTolerance(ZoomLowLightTolerance.HIGH);
            return "set";
        });
        show("ZoomSDK.setActiveTimeoutInSeconds(45)", () -> {
            ZoomSDK.setActiveTimeoutInSeconds(45);
            return "set";
        });
        show("ZoomSDK.setHybridEncryptionKey(...)", () -> {
            ZoomSDK.setHybridEncryptionKey("-----BEGIN PUBLIC KEY-----");
            return "set";
        });

        show("ZoomSDK.getCameraPermissionStatus()", () -> ZoomSDK.getCameraPermissionStatus(this));
        show("ZoomSDK.getFingerprintStatus()", () -> ZoomSDK.getFingerprintStatus(this));
        show("ZoomSDK.isTEEEnabled()", () -> ZoomSDK.isTEEEnabled());
        show("ZoomSDK.getAvailableEncryption()", () -> ZoomSDK.getAvailableEncryption());

        show("ZoomSDK.setVerificationImages(one 64x48 image)", () -> {
            ArrayList<Bitmap> images = new ArrayList<>();
            images.add(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            ZoomSDK.setVerificationImages(images);
            return "set";
        });

        show("ZoomSDK.initialize(...)", () -> {
            ZoomSDK.initialize(this, APP_TOKEN, ZoomStrategy.ZOOM_ONLY, new ZoomSDK.InitializeCallback() {
                @Override
                public void onCompletion(boolean successful) {
                    print("InitializeCallback.onCompletion", successful);
                }
            });
            return "returned";
        });
        show("ZoomSDK.getStatus() after initialize", () -> ZoomSDK.getStatus(this));
        show("ZoomSDK.preload(...)", () -> {
            ZoomSDK.preload(this);
            return "returned";
        });

        enroll("first-user", "first-user-secret");
        // The per-user encryption secret left out: the SDK's own error path.
        enroll("second-user", null);
    }

    /** After the enrollments: the enrollment queries, an authentication, then the user is deleted and asked for again. */
    private void queryAuthenticateAndDelete() {
        for (String userId : new String[] {"first-user", "unknown-user"}) {
            show("ZoomSDK.isUserEnrolled(" + userId + ")", () -> ZoomSDK.isUserEnrolled(this, userId));
            show("ZoomSDK.getUserEnrollmentStatus(" + userId + ")", () -> ZoomSDK.getUserEnrollmentStatus(this, userId));
            show("ZoomSDK.enrolledAuthenticators(" + userId + ")", () -> ZoomSDK.enrolledAuthenticators(this, userId));
        }
        Intent intent = new Intent(this, ZoomAuthenticationActivity.class);
        intent.putExtra(ZoomSDK.EXTRA_AUTHENTICATION_USER_ID, "first-user");
        intent.putExtra(ZoomSDK.EXTRA_USER_ENCRYPTION_SECRET, "first-user-secret");
        startActivityForResult(intent, ZoomSDK.REQUEST_CODE_AUTHENTICATION);
    }

    /** A verification, and one that the user cancels; the licence-key initialize of the verification SDK. */
    private void verify() {
        show("ZoomSDK.initializeWithLicenseKey(...)", () -> {
            ZoomSDK.initializeWithLicenseKey(this, "example-api-key", "example-dev-key", new ZoomSDK.InitializeCallback() {
                @Override
                public void onCompletion(boolean successful) {
                    print("InitializeCallback.onCompletion (licence key)", successful);
                }
            });
            return "returned";
        });
        show("ZoomSDK.setTimeBasedSessionImagesEnabled(true)", () -> {
            ZoomSDK.setTimeBasedSessionImagesEnabled(true);
            return "set";
        });
        show("ZoomSDK.setSessionTimeout(20)", () -> {
            ZoomSDK.setSessionTimeout(20);
            return "set";
        });
        show("ZoomSDK.isDeviceLocked()", () -> ZoomSDK.isDeviceLocked(this));
        show("ZoomSDK.hasOfflineSessions()", () -> ZoomSDK.hasOfflineSessions(this));
        startActivityForResult(new Intent(this, ZoomVerificationActivity.class), ZoomSDK.REQUEST_CODE_VERIFICATION);
        startActivityForResult(new Intent(this, ZoomVerificationActivity.class)
                .putExtra("ZoomSDK.disableSecureWindow", true)
                .putExtra(RunExample.CANCEL, true), ZoomSDK.REQUEST_CODE_VERIFICATION);
    }

    /**
     * The host's FaceMap processor: it would upload the FaceMap to its own server; here it answers from the result it
     * is given, either succeed at once, or retry once and then cancel.
     */
    static final class FaceMapProcessor implements ZoomFaceMapProcessor {
        private final boolean retryFirst;
        private int calls = 0;

        FaceMapProcessor(boolean retryFirst) {
            this.retryFirst = retryFirst;
        }

        @Override
        public void processZoomSessionResultWhileZoomWaits(ZoomSessionResult result, ZoomFaceMapResultCallback callback) {
            calls++;
            print("FaceMap processor got", result.getStatus());
            if (result.getStatus() != ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
                callback.cancel();
            } else if (!retryFirst) {
                callback.uploadProgress(1f);
                callback.succeed();
            } else if (calls == 1) {
                callback.retry();
            } else {
                callback.cancel();
            }
        }
    }

    /** The host's ID-scan processor: it asks once for the back of the ID again and then accepts, or it cancels. */
    static final class IDScanProcessor implements ZoomIDScanProcessor {
        private final boolean cancel;
        private int calls = 0;

        IDScanProcessor(boolean cancel) {
            this.cancel = cancel;
        }

        @Override
        public void processZoomIDScanResultWhileZoomWaits(ZoomIDScanResult result, ZoomIDScanResultCallback callback) {
            calls++;
            ZoomIDScanMetrics metrics = result.getIDScanMetrics();
            // What the host would upload to its server: the images and the payload.
            print("ID-scan processor got", result.getZoomIDScanStatus() + ", " + result.getZoomIDType()
                    + (metrics == null ? ", no metrics" : ", " + metrics.getFrontImageBitmaps().size() + " front and "
                    + metrics.getBackImageBitmaps().size() + " back images, payload of "
                    + metrics.getPayload().length + " bytes"));
            if (cancel) {
                callback.cancel();
            } else if (calls == 1) {
                callback.retry(ZoomIDScanRetryMode.BACK, "Please take the back of the ID again");
            } else {
                callback.uploadProgress(1f);
                callback.succeed();
            }
        }
    }

    /**
     * Liveness sessions, one after the other (the launcher keeps the processor in a static): one the processor
     * accepts, one it retries once and then cancels.
     */
    private void runSession(int index) {
        if (index == 0) {
            show("ZoomSessionActivity.createAndLaunchZoomSession(processor that succeeds)", () -> {
                ZoomSessionActivity.createAndLaunchZoomSession(this, new FaceMapProcessor(false));
                return "launched";
            });
        } else if (index == 1) {
            show("ZoomSessionActivity.createAndLaunchZoomSession(processor that retries, then cancels)", () -> {
                ZoomSessionActivity.createAndLaunchZoomSession(this, new FaceMapProcessor(true), "example-session-token");
                return "launched";
            });
        } else if (index == 2) {
            show("ZoomSessionActivity.createAndLaunchZoomSession(processor, ID-scan processor that retries the back)", () -> {
                ZoomSessionActivity.createAndLaunchZoomSession(this, new FaceMapProcessor(false), new IDScanProcessor(false));
                return "launched";
            });
        } else if (index == 3) {
            show("ZoomSessionActivity.createAndLaunchZoomSession(processor, ID-scan processor that cancels)", () -> {
                ZoomSessionActivity.createAndLaunchZoomSession(this, new FaceMapProcessor(false), new IDScanProcessor(true));
                return "launched";
            });
        }
    }

    private int sessionsReturned = 0;

    private int verificationsReturned = 0;

    private void deleteAndQuery() {
        show("ZoomSDK.deleteUser(first-user)", () -> {
            ZoomSDK.deleteUser(this, "first-user");
            return "returned";
        });
        show("ZoomSDK.getUserEnrollmentStatus(first-user)", () -> ZoomSDK.getUserEnrollmentStatus(this, "first-user"));
        show("ZoomSDK.deleteAllEnrollments()", () -> {
            ZoomSDK.deleteAllEnrollments(this);
            return "returned";
        });
    }

    private void enroll(String userId, String encryptionSecret) {
        Intent intent = new Intent(this, ZoomEnrollmentActivity.class);
        intent.putExtra(ZoomSDK.EXTRA_ENROLLMENT_USER_ID, userId);
        if (encryptionSecret != null) {
            intent.putExtra(ZoomSDK.EXTRA_USER_ENCRYPTION_SECRET, encryptionSecret);
        }
        startActivityForResult(intent, ZoomSDK.REQUEST_CODE_ENROLLMENT);
    }

    private int enrollmentsReturned = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ZoomSDK.REQUEST_CODE_ENROLLMENT) {
            ZoomEnrollmentResult result = data == null ? null : data.getParcelableExtra(ZoomSDK.EXTRA_ENROLL_RESULTS);
            print("enrollment result (code " + resultCode + ")", result == null ? "none"
                    : result.getStatus() + ", face " + result.getFaceZoomAuthenticatorState()
                    + ", sessions " + result.getCountOfZoomSessionsPerformed());
            if (++enrollmentsReturned == 2) {
                queryAuthenticateAndDelete();
            }
        } else if (requestCode == ZoomSDK.REQUEST_CODE_AUTHENTICATION) {
            ZoomAuthenticationResult result = data == null ? null : data.getParcelableExtra(ZoomSDK.EXTRA_AUTH_RESULTS);
            print("authentication result (code " + resultCode + ")", result == null ? "none"
                    : result.getStatus() + ", face " + result.getFaceZoomAuthenticatorState());
            deleteAndQuery();
            verify();
        } else if (requestCode == ZoomSDK.REQUEST_CODE_VERIFICATION && verificationsReturned < 2) {
            // Verifications and liveness sessions both answer with request code 1002; the verifications come first.
            ZoomVerificationResult result = data == null ? null : data.getParcelableExtra(ZoomSDK.EXTRA_VERIFY_RESULTS);
            print("verification result (code " + resultCode + ")", result == null ? "none"
                    : result.getStatus() + ", sessions " + result.getCountOfZoomSessionsPerformed()
                    + ", session id " + result.getSessionId());
            if (++verificationsReturned == 2) {
                runSession(0);
            }
        } else if (requestCode == ZoomSDK.REQUEST_CODE_VERIFICATION) {
            ZoomSessionResult result = data == null ? null : ZoomSessionActivity.getZoomSessionResultFromActivityResult(data);
            print("session result (code " + resultCode + ")", result == null ? "none"
                    : result.getStatus() + ", sessions " + result.getCountOfZoomSessionsPerformed());
            ZoomIDScanResult idScan = data == null ? null : ZoomSessionActivity.getZoomIDScanResultFromActivityResult(data);
            if (sessionsReturned >= 2) {
                print("ID-scan result", idScan == null ? "none" : idScan.getZoomIDScanStatus() + ", " + idScan.getZoomIDType());
            }
            runSession(++sessionsReturned);
        }
    }

    static void show(String call, Callable<Object> body) {
        try {
            print(call, body.call());
        } catch (Throwable t) {
            print(call, "stopped: " + describe(t));
        }
    }

    static void print(String call, Object result) {
        System.out.println("[host] " + call + " -> " + result);
    }

    /** The innermost cause and the SDK line it was thrown from. */
    static String describe(Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        String where = "";
        for (StackTraceElement element : cause.getStackTrace()) {
            if (element.getClassName().startsWith("com.jalvolia.zoom.sdk.")) {
                where = " at " + element.getClassName().substring("com.jalvolia.zoom.sdk.".length()) + "("
                        + element.getFileName() + ":" + element.getLineNumber() + ")";
                break;
            }
        }
        return cause.getClass().getSimpleName() + where;
    }
}
