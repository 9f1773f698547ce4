/*
 * Runs a face-capture session over camera frames. beginSession prepares the native bridge and
 * moves an int state machine to STARTED. processFrame passes each frame to a single-thread
 * executor that runs native analysis. endSession or shutdown closes the session. Only one frame is
 * analysed at a time; frames arriving meanwhile are dropped, though the newest is still kept for
 * getFrameData. After each analysis, the status read back from the bridge decides which Listener
 * callback is posted to the activity's UI thread.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

final class ZoomCameraController {

    /**
     * Starts with no listeners and every per-session flag cleared. The executor is created only
     * here, so once shutdown runs, later frames are rejected rather than analysed.
     */
    public ZoomCameraController(Activity activity) {
        this.activity = activity;
        this.executor = Executors.newSingleThreadExecutor();
        this.listeners = new ArrayList<>(2);
        this.frameReceived = false;
        this.frameProcessed = false;
        this.glassesWarningShown = false;
        // sessionId is static, so building any controller discards the current id until the next
        // beginSession creates one.
        sessionId = null;
    }

    /**
     * Replaces the static globalId with a fresh random UUID; nothing else in this class writes it.
     */
    static void generateGlobalId() {
        globalId = UUID.randomUUID().toString();
    }

    final private Activity activity;
    private ArrayList<Listener> listeners;
    private ZoomSessionType sessionType;
    private CameraMode feedback;
    private FrameData frameData;
    private ExecutorService executor;
    /**
     * Last status read from the bridge by the worker; notifyListeners branches on it, and the
     * feedback callback reads it again on the UI thread.
     */
    private SessionStatus processingResult;
    /**
     * Filled from the bridge only when an ENROLL or AUTHENTICATE session completes with success;
     * it is not cleared between sessions.
     */
    private byte[] auditImage;

    /**
     * Holds one of the State constants; starting at IDLE routes the first beginSession through the
     * full start path.
     */
    private int state = State.STATE_IDLE;

    /**
     * A single permit, taken in processFrame and returned when the queued task finishes or is
     * rejected, so at most one frame is in flight.
     */
    private Semaphore processingPermit = new Semaphore(1);
    /**
     * Mirrors whether the permit is held, so isReady can report busy without probing the
     * semaphore.
     */
    private boolean processing = false;

    private boolean frameReceived;
    private boolean frameProcessed;
    private boolean glassesWarningShown;

    /**
     * Clears the same three flags as endSession but leaves state and the native session untouched.
     */
    final void resetFlags() {
        frameReceived = false;
        frameProcessed = false;
        glassesWarningShown = false;
    }

    static String globalId = "";
    static String sessionId = "";

    final void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    final void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    final FrameData getFrameData() { return frameData; }

    /**
     * True only while a session is live and no frame is in flight; IDLE, PROCESSED and ENDED all
     * report false.
     */
    final boolean isReady() {
        return (state == State.STATE_STARTED || state == State.STATE_GLASSES_DETECTED) && !processing;
    }

    /**
     * Each branch of the switch leaves state at STARTED and creates a new sessionId; from STARTED
     * nothing happens and the old id stays.
     */
    final void beginSession(ZoomSessionType theSessionType) {

        this.sessionType = theSessionType;

        // Without verification images, null pixels and a 0x0 size go to the bridge.
        byte[] sv = null;
        int sw = 0;
        int sh = 0;
        if ( ZoomSDK.verificationImages != null ) {
            sv = ZoomSDK.verificationImages.getPixels();
            sw = ZoomSDK.verificationImages.width;
            sh = ZoomSDK.verificationImages.height;
        }

        final String encryptionKey = ZoomSDK.encryptionKey;

        switch(state) {
            case State.STATE_PROCESSED:
                // After a completed analysis, a new AUTHENTICATE request reinitialises the bridge
                // like a fresh start, while other types only call y.
                if (this.sessionType == ZoomSessionType.AUTHENTICATE) {
                    ZoomNativeBridge.c(theSessionType, sv, sw, sh, null);
                    state = State.STATE_STARTED;
                    // g is skipped when offline; the session still starts.
                    if (AppInfo.isNetworkAvailable(this.activity)) {
                        ZoomNativeBridge.g();
                    }

                    if(ZoomSDK.authState == AppInfo.LicenseMode.DEFAULT){
                        ZoomNativeBridge.h();
                    }
                }
                else {
                    ZoomNativeBridge.y();
                    state = State.STATE_STARTED;
                }
                sessionId = UUID.randomUUID().toString();
                break;
            // ENDED and IDLE share the full start path: c, then the optional g and h calls.
            case State.STATE_ENDED:
            case State.STATE_IDLE:
                ZoomNativeBridge.c(this.sessionType, sv, sw, sh, null);
                state = State.STATE_STARTED;
                if (AppInfo.isNetworkAvailable(this.activity)) {
                    ZoomNativeBridge.g();
                }

                if(ZoomSDK.authState == AppInfo.LicenseMode.DEFAULT){
                    ZoomNativeBridge.h();
                }
                sessionId = UUID.randomUUID().toString();
                break;
            // Returns to STARTED so frames are analysed again; glassesWarningShown stays set, so
            // the warning is not raised twice in this session.
            case State.STATE_GLASSES_DETECTED:
                ZoomNativeBridge.y();
                state = State.STATE_STARTED;
                sessionId = UUID.randomUUID().toString();
                break;
        }
    }

    final synchronized void endSession(boolean userCancelled) {
        this.frameReceived = false;
        this.frameProcessed = false;
        this.glassesWarningShown = false;

        // Only STARTED, GLASSES_DETECTED and PROCESSED move to ENDED. Other states keep their
        // value, though the flags above are always cleared.
        if (state == State.STATE_STARTED || state == State.STATE_GLASSES_DETECTED || state == State.STATE_PROCESSED) {
            // userCancelled goes straight to the bridge; shutdown always passes true.
            ZoomNativeBridge.d(userCancelled);
            state = State.STATE_ENDED;
        }
    }

    /**
     * Listeners are cleared first, so UI runnables that run afterwards find nobody to call.
     * endSession then waits on the monitor for any running frame task before the executor is
     * drained.
     */
    final void shutdown() {
        listeners.clear();
        endSession(true);

        executor.shutdown();
        try {
            // A timeout is only logged; shutdown returns while the task may still be running.
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                Log.e("ZoomCameraCallback", "Unhandled error: Timeout while waiting for phoenix processing to stop.");
            }
        } catch (InterruptedException ignored) {
            // interrupted while waiting; nothing to do
        }
    }

    final boolean isShutdown() {
        return executor.isShutdown();
    }

    final void processFrame(byte[] data, int width, int height, int selectedCameraRotation, Boolean isMirrored) {

        // Replaced even when the frame is then dropped, so getFrameData returns the newest camera
        // frame, not the last analysed one.
        frameData = new FrameData(data, width, height);

        // we use a semaphore so only one frame will be processed at any given time.
        // Trying to acquire the lock will fail if another frame is being processed
        if (!processingPermit.tryAcquire()) {
            return;
        }

        processing = true;
        try {
            executor.execute(new Runnable() {
                public final void run() {
                    synchronized (ZoomCameraController.this) {
                    try {
                        // Frames queued after the session ended, completed or raised the glasses
                        // warning are skipped; the finally block still returns the permit.
                        if (state == State.STATE_ENDED || state == State.STATE_PROCESSED || state == State.STATE_GLASSES_DETECTED) {
                            return;
                        }

                        // Process the frame here.
                        ZoomNativeBridge.b(data, isMirrored, width, height, selectedCameraRotation);

                        processingResult = ZoomNativeBridge.getSessionStatus();
                        feedback = ZoomNativeBridge.getCameraMode();

                        // TIMED_OUT is not counted here. For example, a SUCCESS in ENROLL sets
                        // PROCESSED, calls a, stores t's image, and notifyListeners then passes
                        // that image to onSuccess.
                        final boolean processingComplete = processingResult == SessionStatus.PROCESSING_COMPLETE_FAILURE || processingResult == SessionStatus.PROCESSING_COMPLETE_SUCCESS;

                        if (processingComplete) {
                            state = State.STATE_PROCESSED;

                            SessionStatus pr;

                            // Both branches fetch the audit image only on success; a failure
                            // leaves the previous auditImage in place.
                            if (sessionType == ZoomSessionType.ENROLL &&
                                    (pr = processingResult) != SessionStatus.PROCESSING_COMPLETE_FAILURE &&
                                    pr != SessionStatus.PROCESSING_COMPLETE_TIMED_OUT) {
                                ZoomNativeBridge.a();
                                auditImage = ZoomNativeBridge.t();
                            }
                            else if (sessionType == ZoomSessionType.AUTHENTICATE &&
                                    (pr = processingResult) == SessionStatus.PROCESSING_COMPLETE_SUCCESS) {
                                ZoomNativeBridge.a();
                                auditImage = ZoomNativeBridge.t();
                            }
                        }

                        // Extends PROCESSED to TIMED_OUT as well, so a timeout also stops further
                        // frames until beginSession.
                        if(processingResult == SessionStatus.PROCESSING_COMPLETE_TIMED_OUT || processingResult == SessionStatus.PROCESSING_COMPLETE_FAILURE || processingResult == SessionStatus.PROCESSING_COMPLETE_SUCCESS){
                            state = State.STATE_PROCESSED;
                        }
                        // Called while this thread already holds the monitor that notifyListeners
                        // synchronizes on.
                        notifyListeners();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        processing = false;
                        processingPermit.release();
                    }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // Reached when the executor is shut down; the permit and flag are returned at once so
            // the permit is not lost.
            processing = false;
            processingPermit.release();
        }
    }

    /**
     * Maps the latest status to exactly one kind of callback, each posted to the UI thread.
     */
    private synchronized void notifyListeners() {

        if(processingResult == SessionStatus.PROCESSING_COMPLETE_TIMED_OUT) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    for (Iterator localIterator = listeners.iterator(); localIterator.hasNext(); ) {
                        Listener l = (Listener) localIterator.next();
                        l.onTimeout();
                    }
                }
            });
        }
        else if(processingResult == SessionStatus.PROCESSING_COMPLETE_FAILURE) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    for (Iterator localIterator = listeners.iterator(); localIterator.hasNext(); ) {
                        Listener l = (Listener) localIterator.next();
                        l.onFailure();
                    }
                }
            });
        }
        else if(processingResult == SessionStatus.PROCESSING_COMPLETE_SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    for (Iterator localIterator = listeners.iterator(); localIterator.hasNext(); ) {
                        Listener l = (Listener) localIterator.next();
                        l.onSuccess(auditImage);
                    }
                }
            });
        }
        else if(processingResult == SessionStatus.MID_ENROLLMENT_GLASSES){
            // The glasses warning is raised only from STARTED and only once; a repeated glasses
            // status after that produces no callback at all.
            if(state == State.STATE_STARTED && !glassesWarningShown) {
                state = State.STATE_GLASSES_DETECTED;
                glassesWarningShown = true;
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        for (Iterator localIterator = listeners.iterator(); localIterator.hasNext(); ) {
                            Listener l = (Listener) localIterator.next();
                            l.onGlassesDetected();
                        }
                    }
                });
            }
        }
        else{
            // Any other status, such as an in-progress one, goes out as feedback. processingResult
            // and feedback are read when the UI thread runs this, not when it is posted.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    for (Iterator localIterator = listeners.iterator(); localIterator.hasNext(); ) {
                        Listener l = (Listener) localIterator.next();
                        l.onFeedback(processingResult, feedback);
                    }
                }
            });
        }
    }

    /**
     * Every method is called on the activity's UI thread, in the order listeners were added.
     */
    interface Listener {
        void onFailure();

        void onSuccess(byte[] auditImage);

        void onGlassesDetected();

        void onFeedback(SessionStatus status, CameraMode feedback);

        void onTimeout();
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its controller; data is
     * the caller's array as passed.
     */
    final class FrameData {
        public FrameData(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        final byte[] data;
        final int width;
        final int height;
    }

    /**
     * Plain int constants; the values only need to be distinct.
     */
    static final class State {
        public final static int STATE_IDLE = 1;
        public final static int STATE_STARTED = 2;
        public final static int STATE_GLASSES_DETECTED = 3;
        public final static int STATE_PROCESSED = 4;
        public final static int STATE_ENDED = 5;
    }
}
