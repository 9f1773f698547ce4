/*
 * Takes frame byte arrays through processFrame, hands at most one at a time to a single background
 * thread that passes it to o, and turns each result from o into one listener callback posted to
 * the activity's UI thread. An int state from SessionState gates the work: startSession moves any
 * state but ACTIVE to ACTIVE, a final result moves it to COMPLETE, a glasses result moves it to
 * WAITING, and finishSession moves it to CLOSED. The worker writes the result fields and the
 * UI-thread callbacks read them later. The static sessionId and transactionId are shared by every
 * instance. shutdown drops listeners and stops the executor, so no frame is processed after it.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

final class SessionProcessor {
    /**
     * Read across threads, hence volatile; it starts empty and only resetSessionId gives it a new
     * random UUID.
     */
    static volatile String sessionId = "";
    static volatile String transactionId = "";
    private final Activity activity;
    private ArrayList<Listener> listeners;
    private ExecutorService executor;
    /**
     * One permit, so at most one frame is queued or running on the executor; frames that arrive
     * while it is held are dropped, not queued.
     */
    private Semaphore frameSemaphore;
    /**
     * Tracks the held permit so isAcceptingFrames can report it; set before execute and cleared in
     * the task's finally block or on rejection.
     */
    private boolean frameBusy;
    /**
     * Holds a SessionState code; some checks use the bare numbers 2 and 3, which are ACTIVE and
     * WAITING.
     */
    private int state;
    private ZoomSessionType sessionType;
    /**
     * Counts frames that reached the worker while processing was allowed; startSession sets it
     * back to zero.
     */
    private int frameCount;
    /**
     * Allows one glasses prompt until finishSession clears it.
     */
    private boolean glassesPrompted;
    /**
     * Set only when a result completes successfully, and kept until a later success overwrites it.
     */
    private byte[] lastImage;
    /**
     * Latest frame given to processFrame, set even when that frame is then dropped.
     */
    private FrameData frameData;
    /**
     * Written by the worker from o; the UI-thread callbacks read this and resultData later, so a
     * newer frame can overwrite them first.
     */
    private ResultState processingResult;
    private FeedbackType resultData;

    /**
     * Sets the shared transactionId to null so that the next resetTransactionId always creates a
     * fresh one.
     */
    public SessionProcessor(Activity activity) {
        this.frameSemaphore = new Semaphore(1);
        this.frameBusy = false;
        this.state = SessionProcessor.SessionState.IDLE;
        this.activity = activity;
        this.executor = Executors.newSingleThreadExecutor();
        this.listeners = new ArrayList<>(2);
        this.resetGlassesPrompt();
        SessionProcessor.transactionId = null;
    }

    static void resetSessionId() {
        SessionProcessor.sessionId = UUID.randomUUID().toString();
    }

    private synchronized void resetGlassesPrompt() {
        this.glassesPrompted = false;
    }

    final synchronized void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    final synchronized void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    final FrameData getFrameData() {
        return this.frameData;
    }

    /**
     * True only in ACTIVE or WAITING with no frame in flight; in WAITING the worker still discards
     * frames, so true here does not mean a frame will be analysed.
     */
    final synchronized boolean isAcceptingFrames() {
        return (this.state == 2 || this.state == 3) && !this.frameBusy;
    }

    /**
     * A null or non-empty id becomes a new random UUID; an empty string is left as it is, so it
     * stays empty at every later session start.
     */
    private static void resetTransactionId() {
        if (null == SessionProcessor.transactionId) {
            SessionProcessor.transactionId = UUID.randomUUID().toString();
        } else if (!SessionProcessor.transactionId.equals("")) {
            SessionProcessor.transactionId = UUID.randomUUID().toString();
        }
    }

    /**
     * Forces the type to VERIFY and restarts the frame count, then moves IDLE, WAITING, COMPLETE
     * or CLOSED to ACTIVE with a new transaction id; ACTIVE falls to the default case and keeps
     * its state and id.
     */
    final synchronized void startSession() {
        this.sessionType = ZoomSessionType.VERIFY;

        this.frameCount = 0;

        switch (this.state) {
            case 1: {
                o.d(this.sessionType, null, 0, 0, null);
                this.state = SessionState.ACTIVE;
                if (ZoomClient.isOnWifi(this.activity)) {
                    o.g();
                }
                if (!SecureStore.readFlag(this.activity)) {
                    o.i();
                }
                SessionProcessor.resetTransactionId();
                break;
            }
            case 3: {
                o.v();
                this.state = SessionState.ACTIVE;
                SessionProcessor.resetTransactionId();
                break;
            }
            case 4: {
                if (this.sessionType == ZoomSessionType.AUTHENTICATE) {
                    o.d(this.sessionType, null, 0, 0, null);
                    this.state = SessionState.ACTIVE;
                    if (ZoomClient.isOnWifi(this.activity)) {
                        o.g();
                    }
                    if (!SecureStore.readFlag(this.activity)) {
                        o.i();
                    }
                } else {
                    o.v();
                    this.state = SessionState.ACTIVE;
                }
                SessionProcessor.resetTransactionId();
                break;
            }
            case 5: {
                o.d(this.sessionType, null, 0, 0, null);
                this.state = SessionState.ACTIVE;
                if (ZoomClient.isOnWifi(this.activity)) {
                    o.g();
                }
                if (!SecureStore.readFlag(this.activity)) {
                    o.i();
                }
                SessionProcessor.resetTransactionId();
                break;
            }
            default: {
                break;
            }
        }

        // Runs in every state, ACTIVE included, passing o the transaction id, the key hash, the
        // label and the package name.
        o.u(SessionProcessor.transactionId);
        // Uses the cached ZoomClient.keyHash when set, otherwise builds one from the activity.
        if (null == ZoomClient.keyHash) {
            o.w(ZoomClient.buildKeyHash(this.activity));
        } else {
            o.w(ZoomClient.keyHash);
        }
        o.x(o.decodedLabel);
        o.B(((Context) this.activity).getPackageName());
    }

    /**
     * Only ACTIVE or COMPLETE sessions are passed to o.c and closed; from IDLE, WAITING or CLOSED
     * the state stays put, though the glasses prompt is re-armed in every case.
     */
    final synchronized void finishSession(boolean b2) {
        this.resetGlassesPrompt();
        if (this.state == SessionState.ACTIVE || this.state == SessionState.COMPLETE) {
            o.c(b2);
            this.state = SessionState.CLOSED;
        }
    }

    /**
     * Clears listeners first so no callback reaches them, closes the session, then waits up to two
     * seconds for the worker; a timeout is only logged and an interrupt is ignored.
     */
    final synchronized void shutdown() {
        this.listeners.clear();
        this.finishSession(true);
        this.executor.shutdown();
        try {
            if (!this.executor.awaitTermination(2, TimeUnit.SECONDS)) {
                Log.e("ZoomCameraCallback", "Unhandled error: Timeout while waiting for phoenix processing to stop.");
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * n and n2 are stored as the frame's width and height, while n3 and b go only to o.b on the
     * worker thread.
     */
    final void processFrame(final byte[] array, final int n, final int n2, final int n3, final Boolean b) {
        this.frameData = new FrameData(array, n, n2);
        // tryAcquire never blocks: if frame 1 is still being processed when frame 2 arrives, frame
        // 2 is dropped here and only frame 1 is analysed.
        if (!this.frameSemaphore.tryAcquire()) {
            return;
        }
        this.frameBusy = true;
        try {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        SessionProcessor sessionProcessor = SessionProcessor.this;
                        // Frames are discarded once the session is closed, finished or waiting on
                        // the glasses prompt, while IDLE still passes; the finally block releases
                        // the permit on these early returns too.
                        if (sessionProcessor.state == SessionProcessor.SessionState.CLOSED || sessionProcessor.state == SessionProcessor.SessionState.COMPLETE || sessionProcessor.state == SessionProcessor.SessionState.WAITING) {
                            return;
                        }
                        sessionProcessor.frameCount++;
                        // Skips the first three frames after startSession: frames 1 to 3 return
                        // here and frame 4 is the first given to o.b.
                        if (sessionProcessor.frameCount < 4) {
                            return;
                        }
                        o.b(array, b, n, n2, n3);
                        sessionProcessor.processingResult = o.getResultMode();
                        sessionProcessor.resultData = o.getPhaseEnum();
                        // A final success or failure ends the session; the image is fetched only
                        // for a successful ENROLL or AUTHENTICATE session.
                        boolean auditImageAvailable = sessionProcessor.processingResult == ResultState.PROCESSING_COMPLETE_FAILURE || sessionProcessor.processingResult == ResultState.PROCESSING_COMPLETE_SUCCESS;
                        if (auditImageAvailable) {
                            sessionProcessor.state = SessionProcessor.SessionState.COMPLETE;
                            if (sessionProcessor.sessionType == ZoomSessionType.ENROLL && sessionProcessor.processingResult != ResultState.PROCESSING_COMPLETE_FAILURE && sessionProcessor.processingResult != ResultState.PROCESSING_COMPLETE_TIMED_OUT) {
                                o.a();
                                sessionProcessor.lastImage = o.t();
                            } else if (sessionProcessor.sessionType == ZoomSessionType.AUTHENTICATE && sessionProcessor.processingResult == ResultState.PROCESSING_COMPLETE_SUCCESS) {
                                o.a();
                                sessionProcessor.lastImage = o.t();
                            }
                        }
                        // A timeout also ends the session, so the state check above discards later
                        // frames.
                        if (sessionProcessor.processingResult == ResultState.PROCESSING_COMPLETE_TIMED_OUT || sessionProcessor.processingResult == ResultState.PROCESSING_COMPLETE_FAILURE || sessionProcessor.processingResult == ResultState.PROCESSING_COMPLETE_SUCCESS) {
                            sessionProcessor.state = SessionProcessor.SessionState.COMPLETE;
                        }
                        sessionProcessor.dispatchResult();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    } finally {
                        SessionProcessor.this.frameBusy = false;
                        SessionProcessor.this.frameSemaphore.release();
                    }
                }
            });
        } catch (RejectedExecutionException ex) {
            // execute throws after shutdown; without returning the permit here no later frame
            // could ever be taken.
            this.frameBusy = false;
            this.frameSemaphore.release();
        }
    }

    /**
     * Turns the result into at most one UI-thread callback: STILL_COMPUTING posts nothing,
     * TIMED_OUT leads to onTimeout, FAILURE to onComplete(false), and any result not named here to
     * onResult.
     */
    private synchronized void dispatchResult() {
        if (this.processingResult == ResultState.PROCESSING_COMPLETE_STILL_COMPUTING) {
            // Still computing: nothing to dispatch yet.
        } else if (this.processingResult == ResultState.PROCESSING_COMPLETE_TIMED_OUT) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionProcessor.this.notifyTimeout();
                }
            });
        } else if (this.processingResult == ResultState.PROCESSING_COMPLETE_FAILURE) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionProcessor.this.notifyComplete(false);
                }
            });
        } else if (this.processingResult == ResultState.PROCESSING_COMPLETE_SUCCESS) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Over the failure limit and not locked out, the session completes without a
                    // result; otherwise listeners get the audit image, the success path. lastImage
                    // is read when this runs on the UI thread, not when posted.
                    if (LockoutTracker.isOverFailureLimit() && !LockoutTracker.getLockedOut()) {
                        SessionProcessor.this.notifyComplete(true);
                    } else {
                        SessionProcessor.this.notifyAuditImage(SessionProcessor.this.lastImage);
                    }
                }
            });
        } else if (this.processingResult == ResultState.MID_ENROLLMENT_GLASSES) {
            // Prompts once per session: WAITING makes the worker discard frames until startSession
            // sets ACTIVE again, and glassesPrompted blocks a second prompt until finishSession.
            if (this.state == SessionState.ACTIVE && !this.glassesPrompted) {
                this.state = SessionState.WAITING;
                this.glassesPrompted = true;
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        SessionProcessor.this.notifyGlasses();
                    }
                });
            }
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionProcessor.this.notifyResultListeners();
                }
            });
        }
    }

    /**
     * Each notify method runs on the UI thread and holds the instance lock while it loops over the
     * listeners.
     */
    @MainThread
    private synchronized void notifyTimeout() {
        for (Listener next : this.listeners) {
            next.onTimeout();
        }
    }

    @MainThread
    private synchronized void notifyComplete(boolean b) {
        for (Listener next : this.listeners) {
            next.onComplete(b);
        }
    }

    @MainThread
    private synchronized void notifyAuditImage(byte[] array) {
        for (Listener next : this.listeners) {
            next.onAuditImage(array);
        }
    }

    @MainThread
    private synchronized void notifyGlasses() {
        // Listeners have no callback for the glasses prompt.
        for (Listener next : this.listeners) {
        }
    }

    @MainThread
    private synchronized void notifyResultListeners() {
        // Reads processingResult and resultData when this runs, not when it was posted.
        for (Listener next : this.listeners) {
            next.onResult(this.processingResult, this.resultData);
        }
    }

    /**
     * Keeps the caller's array reference and the two sizes from processFrame; the constructor does
     * not copy the array.
     */
    static final class FrameData {
        final byte[] data;
        final int width;
        final int height;

        public FrameData(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Int codes for state; the case labels in startSession and the checks in isAcceptingFrames use
     * these numbers directly.
     */
    static final class SessionState {
        public static final int IDLE = 1;
        public static final int ACTIVE = 2;
        public static final int WAITING = 3;
        public static final int COMPLETE = 4;
        public static final int CLOSED = 5;
    }

    /**
     * Every callback is delivered through runOnUiThread.
     */
    interface Listener {
        void onResult(ResultState processingResult, FeedbackType resultData);

        /**
         * Gets false after a failure, and true when a success is diverted because LockoutTracker
         * reports being over the failure limit without a lockout.
         */
        void onComplete(boolean auditOnly);

        /**
         * Gets lastImage as it stands when the callback runs on the UI thread.
         */
        void onAuditImage(byte[] lastImage);

        void onTimeout();
    }

}
