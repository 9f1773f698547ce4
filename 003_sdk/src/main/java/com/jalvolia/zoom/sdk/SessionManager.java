/*
 * Runs a singleton processing session over camera frames, feeding them one at a time to
 * NativeBridge on a single background thread and reporting results to weakly held listeners on the
 * activity's UI thread. start opens a light-mode pre-session whose frames drive
 * PreparationListener updates. startSession moves to PROCESSING, arms a hang check and passes
 * identifiers to NativeBridge, after which frames produce SessionListener results. sessionState,
 * guarded by stateLock, decides which frames are processed, and finishSession, abortSession and
 * shutdownExecutor move it toward FINISHED or WAITING_TO_FINISH. getInstance creates the instance,
 * and destroy stops the worker and clears it.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

final class SessionManager {
    /**
     * Time since the first submitted frame after which the hang check aborts the session; with a
     * multiplier of 2 this is 3000 ms.
     */
    private static final long hangTimeoutMs = DeviceMetrics.timeMultiplier * 1500;
    @Nullable
    private static SessionManager instance = null;
    /**
     * A null or non-empty value is replaced by a new UUID on each start or startSession. The
     * constructor sets it to null so the first call always creates one.
     */
    static volatile String requestId = "";
    static volatile String sessionId = "";
    /**
     * Held weakly so the manager does not keep the activity alive; once it is cleared,
     * dispatchUiState and dispatchResult post nothing.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Listeners are held weakly, and references that have been cleared are skipped when listeners
     * are notified.
     */
    private ArrayList<WeakReference<PreparationListener>> codeListeners;
    /**
     * Overwritten by every submitFrame call, including frames that are then dropped.
     */
    private FrameData latestFrame;
    private ArrayList<WeakReference<SessionListener>> listeners;
    /**
     * Refreshed only in light mode while uiState is DETECTING_FACE_EXPRESSION, and passed to
     * onStatusChanged.
     */
    private MessageType hint = MessageType.SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED;
    /**
     * start resets this to DETECTING_LIGHT_MODE, for which dispatchUiState sends nothing. The
     * field is public, and nothing else in this class changes it.
     */
    public ZoomPreparationState uiState;
    private FeedbackType resultDetail;
    private ExecutorService executor;
    /**
     * Written by the worker thread and by the hang task, and read later on the UI thread by the
     * notify methods.
     */
    private ProcessingResult result;
    private SessionState sessionState = SessionState.NOT_STARTED;
    /**
     * Reset by start and startSession, so the three-frame warm-up applies again after each call.
     */
    private int frameCount;
    /**
     * Cleared by cancelHangTimer and set by the next submitFrame, so the hang timeout is measured
     * from the first frame after the timer is re-armed.
     */
    private Date sessionStart = null;
    /**
     * Set by start and cleared by startSession; it chooses the worker branch for each frame.
     */
    private boolean lightModeSession = false;
    /**
     * Ensures onReady is sent at most once per start; after that, dispatchUiState is no longer
     * called in light mode.
     */
    private boolean showReadyPrompt = true;
    private TimerTask hangTask = null;
    private final Timer hangTimer = new Timer();
    /**
     * Guards sessionState separately from the instance lock, so the worker and the hang task can
     * check the state without waiting for synchronized methods.
     */
    private final Object stateLock = new Object();
    /**
     * The single permit, taken with tryAcquire, allows only one frame in flight. frameInFlight
     * mirrors it so canAcceptFrame can refuse early.
     */
    private Semaphore frameSemaphore = new Semaphore(1);
    private boolean frameInFlight = false;

    /**
     * Holds a frame's buffer and size; the array is stored as given, not copied.
     */
    static final class FrameData {
        final byte[] data;
        final int width;
        final int height;

        FrameData(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Only PRE_SESSION, PROCESSING and MID_ENROLLMENT accept frames, and nothing in this class
     * sets MID_ENROLLMENT.
     */
    enum SessionState {
        NOT_STARTED,
        PRE_SESSION,
        PROCESSING,
        MID_ENROLLMENT,
        WAITING_TO_FINISH,
        FINISHED
    }

    /**
     * Only the first call uses its activity and initializes NativeBridge; later calls return the
     * existing instance bound to that first activity. If initialize throws, instance stays null
     * and the next call tries again.
     */
    static synchronized SessionManager getInstance(Activity activity) throws Throwable {
        if (instance == null) {
            SessionManager sessionManager = new SessionManager(activity);
            NativeBridge.initialize(activity, false);
            instance = sessionManager;
        }
        return instance;
    }

    /**
     * shutdownExecutor runs first so a PRE_SESSION or PROCESSING state becomes WAITING_TO_FINISH.
     * abortSession(true) can then end it through NativeBridge.e, and the wait gives the worker up
     * to 2 s to finish its frame.
     */
    static synchronized void destroy() {
        if (instance != null) {
            SessionManager sessionManager = instance;
            sessionManager.shutdownExecutor();
            sessionManager.abortSession(true);
            try {
                if (!sessionManager.executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    Log.e("PhoenixHandler", "Unhandled error: Timeout while waiting for phoenix processing to stop.");
                }
            } catch (InterruptedException e) {
            }
            // Cleared even if the wait timed out or was interrupted, so the next getInstance
            // builds a new manager.
            instance = null;
        }
    }

    /**
     * Calls NativeBridge.shutdown only when no instance exists; with a live manager it does
     * nothing.
     */
    static synchronized void initialize() {
        if (instance == null) {
            NativeBridge.shutdown();
        }
    }

    private SessionManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.executor = Executors.newSingleThreadExecutor();
        this.codeListeners = new ArrayList<>(2);
        this.listeners = new ArrayList<>(2);
        requestId = null;
    }

    /**
     * Static, so the id is shared by every caller until the next call replaces it.
     */
    static void generateSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * onZoomStatus receives every result other than TIMED_OUT, FAILURE, SUCCESS and
     * STILL_COMPUTING, along with the latest FeedbackType.
     */
    interface SessionListener {
        void onFailure();

        void onSuccess();

        void onTimedOut();

        void onZoomStatus(ProcessingResult processingResult, FeedbackType faceStatus);
    }

    final synchronized void addListener(SessionListener sessionListener) {
        this.listeners.add(new WeakReference<>(sessionListener));
    }

    /**
     * Receives pre-session updates; onReady fires at most once per start, and onStatusChanged
     * carries the current hint.
     */
    interface PreparationListener {
        void onReady();

        void onStatusChanged(MessageType message);
    }

    final synchronized void addCodeListener(PreparationListener listener) {
        this.codeListeners.add(new WeakReference<>(listener));
    }

    /**
     * Compares by identity, removing every entry that points to the given listener.
     */
    final synchronized void removeListener(SessionListener sessionListener) {
        Iterator<WeakReference<SessionListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            if (it.next().get() == sessionListener) {
                it.remove();
            }
        }
    }

    final synchronized void removeCodeListener(PreparationListener listener) {
        Iterator<WeakReference<PreparationListener>> it = this.codeListeners.iterator();
        while (it.hasNext()) {
            if (it.next().get() == listener) {
                it.remove();
            }
        }
    }

    /**
     * Not synchronized; returns the most recent frame even if it was not processed.
     */
    final FrameData getLatestFrame() {
        return this.latestFrame;
    }

    /**
     * True only in PRE_SESSION, PROCESSING or MID_ENROLLMENT while no frame is in flight.
     */
    final boolean canAcceptFrame() {
        boolean accepting;
        synchronized (this.stateLock) {
            if ((this.sessionState != SessionState.PRE_SESSION && this.sessionState != SessionState.PROCESSING && this.sessionState != SessionState.MID_ENROLLMENT) || this.frameInFlight) {
                accepting = false;
            } else {
                accepting = true;
            }
        }
        return accepting;
    }

    /**
     * An empty id is left as it is.
     */
    private static void generateRequestId() {
        String current = requestId;
        if (current == null) {
            requestId = UUID.randomUUID().toString();
        } else if (!current.equals("")) {
            requestId = UUID.randomUUID().toString();
        }
    }

    /**
     * Begins a light-mode pre-session. It returns false when NativeBridge.a fails, leaving the
     * state unchanged, or when the state is PRE_SESSION, MID_ENROLLMENT or WAITING_TO_FINISH.
     */
    final synchronized boolean start(@NonNull Context context) {
        this.frameCount = 0;
        this.lightModeSession = true;
        this.showReadyPrompt = true;
        this.uiState = ZoomPreparationState.DETECTING_LIGHT_MODE;
        // The fields above are reset before this check, so a refused start still clears frameCount
        // and the prompt flag. PROCESSING has no case, so it returns true with only that reset
        // done.
        switch (this.sessionState) {
            case NOT_STARTED:
            case FINISHED:
                if (!NativeBridge.a()) {
                    return false;
                }
                this.sessionState = SessionState.PRE_SESSION;
                if (ZoomApiManager.isWifiConnected(context)) {
                    NativeBridge.f();
                }
                if (SdkSettings.isEnabled(context)) {
                    NativeBridge.i();
                }
                generateRequestId();
                break;
            case WAITING_TO_FINISH:
            case MID_ENROLLMENT:
            case PRE_SESSION:
                return false;
        }
        return true;
    }

    /**
     * From NOT_STARTED, FINISHED or PRE_SESSION it needs NativeBridge.b to accept the token, and
     * returns false on failure. From WAITING_TO_FINISH or MID_ENROLLMENT it calls NativeBridge.r
     * and goes back to PROCESSING. Every path that continues re-arms the hang check and resends
     * the identifiers.
     */
    final synchronized boolean startSession(@NonNull Context context, String sessionToken) {
        this.frameCount = 0;
        this.lightModeSession = false;
        switch (this.sessionState) {
            case NOT_STARTED:
            case FINISHED:
            case PRE_SESSION:
                if (!NativeBridge.b(sessionToken)) {
                    return false;
                }
                this.sessionState = SessionState.PROCESSING;
                if (ZoomApiManager.isWifiConnected(context)) {
                    NativeBridge.f();
                }
                if (SdkSettings.isEnabled(context)) {
                    NativeBridge.i();
                }
                generateRequestId();
                break;
            case WAITING_TO_FINISH:
                NativeBridge.r();
                this.sessionState = SessionState.PROCESSING;
                generateRequestId();
                break;
            case MID_ENROLLMENT:
                NativeBridge.r();
                this.sessionState = SessionState.PROCESSING;
                generateRequestId();
                break;
        }
        // cancelHangTimer also clears sessionStart, so the new task measures from the next frame
        // rather than from an earlier session.
        synchronized (this.hangTimer) {
            cancelHangTimer();
            // Periodically checks whether native processing has stalled since the first frame
            this.hangTask = new TimerTask() {
                @Override
                public final void run() {
                    // Sessions that have finished or are waiting are skipped, so a completed
                    // result is never replaced by a timeout.
                    synchronized (SessionManager.this.stateLock) {
                        if (SessionManager.this.sessionState == SessionState.FINISHED || SessionManager.this.sessionState == SessionState.WAITING_TO_FINISH || SessionManager.this.sessionState == SessionState.MID_ENROLLMENT) {
                            return;
                        }
                    }
                    Date start = SessionManager.this.sessionStart;
                    if (start != null && new Date().getTime() - start.getTime() > SessionManager.hangTimeoutMs) {
                        ErrorReporter.reportError(new Throwable("Phoenix hang was detected"));
                        // abortSession cancels this task, so the check fires only once per arming;
                        // the result is then set to TIMED_OUT and sent to onTimedOut.
                        SessionManager.this.abortSession(false);
                        SessionManager.this.result = ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT;
                        SessionManager.this.dispatchResult();
                    }
                }
            };
            // The first check runs after timeMultiplier ms and then every 10000 ms. With a
            // multiplier of 2, a stall that starts at the first frame is caught at the tick near
            // 10 s, the first one past 3000 ms.
            this.hangTimer.scheduleAtFixedRate(this.hangTask, DeviceMetrics.timeMultiplier, 10000L);
        }
        // Sent after every successful state change, including the resume paths, so the native side
        // always has the current request id.
        NativeBridge.t(requestId);
        NativeBridge.v(ZoomApiManager.getDeviceId(context));
        NativeBridge.y(NativeBridge.tagString);
        NativeBridge.w(Build.MODEL);
        NativeBridge.x(context.getPackageName());
        NativeBridge.u("8.9.0");
        NativeBridge.C(ZoomApiManager.configString);
        return true;
    }

    /**
     * Synchronized on hangTimer so startSession and the abort paths do not race over hangTask.
     */
    private void cancelHangTimer() {
        synchronized (this.hangTimer) {
            this.sessionStart = null;
            if (this.hangTask != null) {
                this.hangTask.cancel();
                this.hangTask = null;
            }
        }
    }

    /**
     * Moves PRE_SESSION, PROCESSING or WAITING_TO_FINISH to FINISHED and then calls
     * NativeBridge.d(true) outside stateLock. Other states are left alone, and the hang task stops
     * itself once it sees FINISHED.
     */
    final synchronized void finishSession() {
        boolean finished;
        synchronized (this.stateLock) {
            if (this.sessionState != SessionState.PRE_SESSION && this.sessionState != SessionState.PROCESSING && this.sessionState != SessionState.WAITING_TO_FINISH) {
                finished = false;
            } else {
                this.sessionState = SessionState.FINISHED;
                finished = true;
            }
        }
        if (finished) {
            NativeBridge.d(true);
        }
    }

    /**
     * Only PROCESSING or WAITING_TO_FINISH is ended and reported to NativeBridge.e. The hang timer
     * is cancelled in every case.
     */
    final synchronized void abortSession(boolean requested) {
        boolean finished;
        synchronized (this.stateLock) {
            if (this.sessionState != SessionState.PROCESSING && this.sessionState != SessionState.WAITING_TO_FINISH) {
                finished = false;
            } else {
                this.sessionState = SessionState.FINISHED;
                finished = true;
            }
        }
        cancelHangTimer();
        if (finished) {
            NativeBridge.e(requested);
        }
    }

    /**
     * After shutdown the executor rejects new frames, which submitFrame handles. Clearing both
     * listener lists means no further callbacks reach anyone.
     */
    final void shutdownExecutor() {
        synchronized (this.stateLock) {
            if (this.sessionState == SessionState.PRE_SESSION || this.sessionState == SessionState.PROCESSING) {
                this.sessionState = SessionState.WAITING_TO_FINISH;
            }
        }
        cancelHangTimer();
        this.codeListeners.clear();
        this.listeners.clear();
        this.executor.shutdown();
    }

    /**
     * Stores the frame and starts the hang clock even when the frame is then dropped. tryAcquire
     * never blocks, so frames that arrive during processing are discarded, not queued.
     */
    final void submitFrame(final byte[] frame, final int width, final int height, final int rotation, final Boolean mirrored) {
        this.latestFrame = new FrameData(frame, width, height);
        if (this.sessionStart == null) {
            this.sessionStart = new Date();
        }
        if (!canAcceptFrame() || !this.frameSemaphore.tryAcquire()) {
            return;
        }
        // Set only after the permit is taken; the worker's finally block resets it.
        this.frameInFlight = true;
        try {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // The light-mode branch runs only in PRE_SESSION, and frames 1 to 3 are
                        // counted but not passed to NativeBridge.j.
                        if (SessionManager.this.lightModeSession) {
                            synchronized (SessionManager.this.stateLock) {
                                if (SessionManager.this.sessionState != SessionState.PRE_SESSION) {
                                    return;
                                }
                            }
                            SessionManager.this.frameCount++;
                            // The first frames are skipped
                            if (SessionManager.this.frameCount >= 4) {
                                NativeBridge.j(frame, mirrored, width, height, rotation, true);
                                if (SessionManager.this.uiState == ZoomPreparationState.DETECTING_FACE_EXPRESSION) {
                                    SessionManager.this.hint = NativeBridge.getFaceStateMessage();
                                }
                                // dispatchUiState turns showReadyPrompt off when it sends onReady,
                                // so status updates stop for the rest of this pre-session.
                                if (SessionManager.this.showReadyPrompt) {
                                    SessionManager.this.dispatchUiState();
                                }
                            }
                            return;
                        }
                        synchronized (SessionManager.this.stateLock) {
                            if (SessionManager.this.sessionState == SessionState.FINISHED || SessionManager.this.sessionState == SessionState.WAITING_TO_FINISH || SessionManager.this.sessionState == SessionState.MID_ENROLLMENT) {
                                return;
                            }
                        }
                        SessionManager.this.frameCount++;
                        // The same warm-up applies as in light mode: the first three frames after
                        // startSession are dropped.
                        if (SessionManager.this.frameCount >= 4) {
                            NativeBridge.j(frame, mirrored, width, height, rotation, false);
                            SessionManager.this.result = NativeBridge.getSessionStatus();
                            SessionManager.this.resultDetail = NativeBridge.getResultCode();
                            synchronized (SessionManager.this.stateLock) {
                                // A session finished or aborted while the native call ran keeps
                                // FINISHED rather than being moved back.
                                if (SessionManager.this.sessionState != SessionState.FINISHED) {
                                    if (SessionManager.this.result.isFinalOutcome()) {
                                        SessionManager.this.sessionState = SessionState.WAITING_TO_FINISH;
                                    }
                                    // Taken together, the two checks move TIMED_OUT, FAILURE or
                                    // SUCCESS to WAITING_TO_FINISH, so canAcceptFrame refuses any
                                    // later frames.
                                    if (SessionManager.this.result == ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT || SessionManager.this.result == ProcessingResult.PROCESSING_COMPLETE_FAILURE || SessionManager.this.result == ProcessingResult.PROCESSING_COMPLETE_SUCCESS) {
                                        SessionManager.this.sessionState = SessionState.WAITING_TO_FINISH;
                                    }
                                }
                            }
                            // Called for every processed frame; dispatchResult ignores
                            // STILL_COMPUTING.
                            SessionManager.this.dispatchResult();
                        }
                    } catch (Throwable e) {
                        // Errors are printed and swallowed so the finally block always frees the
                        // slot for the next frame.
                        e.printStackTrace();
                    } finally {
                        // Without this release every later frame would be dropped.
                        SessionManager.this.frameInFlight = false;
                        SessionManager.this.frameSemaphore.release();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The worker never ran, so the flags must be undone here or every later frame would be
            // refused.
            this.frameInFlight = false;
            this.frameSemaphore.release();
        }
    }

    /**
     * Posts nothing while the activity is gone or in DETECTING_LIGHT_MODE.
     * READY_TO_START_ZOOM_SESSION posts onReady once and nothing after that, and every other state
     * posts onStatusChanged.
     */
    private synchronized void dispatchUiState() {
        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (this.uiState == ZoomPreparationState.DETECTING_LIGHT_MODE) {
            return;
        }
        if (this.uiState == ZoomPreparationState.READY_TO_START_ZOOM_SESSION) {
            if (this.showReadyPrompt) {
                this.showReadyPrompt = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        SessionManager.this.notifyReady();
                    }
                });
                return;
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionManager.this.notifyStatusChanged();
                }
            });
        }
    }

    /**
     * Maps the result to one listener callback posted to the UI thread; STILL_COMPUTING sends
     * nothing.
     */
    private synchronized void dispatchResult() {
        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (this.result == ProcessingResult.PROCESSING_COMPLETE_STILL_COMPUTING) {
            return;
        }
        if (this.result == ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionManager.this.notifyTimedOut();
                }
            });
        } else if (this.result == ProcessingResult.PROCESSING_COMPLETE_FAILURE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionManager.this.notifyFailure();
                }
            });
        } else if (this.result == ProcessingResult.PROCESSING_COMPLETE_SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionManager.this.notifySuccess();
                }
            });
        } else {
            // notifyOtherResult reads result and resultDetail when it runs on the UI thread, so it
            // reports their values at that moment, not when the post was made.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SessionManager.this.notifyOtherResult();
                }
            });
        }
    }

    /**
     * Returns a copy without cleared references, so listeners can call removeListener during a
     * callback without disturbing the iteration.
     */
    @NonNull
    private synchronized List<SessionListener> getListeners() {
        List<SessionListener> list = new ArrayList<>(this.listeners.size());
        for (WeakReference<SessionListener> weakReference : this.listeners) {
            SessionListener sessionListener = weakReference.get();
            if (sessionListener != null) {
                list.add(sessionListener);
            }
        }
        return list;
    }

    @NonNull
    private synchronized List<PreparationListener> getCodeListeners() {
        List<PreparationListener> list = new ArrayList<>(this.codeListeners.size());
        for (WeakReference<PreparationListener> weakReference : this.codeListeners) {
            PreparationListener listener = weakReference.get();
            if (listener != null) {
                list.add(listener);
            }
        }
        return list;
    }

    /**
     * Each notify method holds the instance lock while it calls listeners, so synchronized calls
     * from the worker, such as dispatchResult, wait until the callbacks return.
     */
    @MainThread
    private synchronized void notifyTimedOut() {
        for (SessionListener sessionListener : getListeners()) {
            sessionListener.onTimedOut();
        }
    }

    @MainThread
    private synchronized void notifyFailure() {
        for (SessionListener sessionListener : getListeners()) {
            sessionListener.onFailure();
        }
    }

    @MainThread
    private synchronized void notifySuccess() {
        for (SessionListener sessionListener : getListeners()) {
            sessionListener.onSuccess();
        }
    }

    /**
     * Reached for ZOOM_CLOSE, ZOOM_FAR and any other non-terminal result except STILL_COMPUTING.
     */
    @MainThread
    private synchronized void notifyOtherResult() {
        for (SessionListener sessionListener : getListeners()) {
            sessionListener.onZoomStatus(this.result, this.resultDetail);
        }
    }

    @MainThread
    private synchronized void notifyStatusChanged() {
        for (PreparationListener listener : getCodeListeners()) {
            listener.onStatusChanged(this.hint);
        }
    }

    @MainThread
    private synchronized void notifyReady() {
        for (PreparationListener listener : getCodeListeners()) {
            listener.onReady();
        }
    }
}
