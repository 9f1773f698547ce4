/*
 * Runs one face session at a time behind a singleton. Camera frames go through processFrame, which
 * hands at most one at a time to a single-thread executor running FrameProcessingTask. That task
 * reads and writes this handler's package-private fields, then calls dispatchUiState or
 * dispatchProcessingResult, which post listener calls to the activity's UI thread. sessionState,
 * guarded mostly by stateLock, drives everything: startSession enters PRE_SESSION, startProcessing
 * enters PROCESSING and arms a hang-check timer, and stopSession, finishProcessing and endSession
 * wind the session down. destroy must be called before getInstance can build a fresh handler.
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

/**
 * Manages the session state and frame processing, and dispatches results to registered listeners.
 */
final class ZoomSessionHandler {

    /**
     * Lifecycle states. startSession moves NOT_STARTED or FINISHED to PRE_SESSION; startProcessing
     * moves to PROCESSING; stopSession or a final frame result moves to WAITING_TO_FINISH;
     * finishProcessing and endSession move to FINISHED.
     */
    enum Code {
        NOT_STARTED,
        PRE_SESSION,
        PROCESSING,
        MID_ENROLLMENT,
        WAITING_TO_FINISH,
        FINISHED
    }

    /**
     * Guarded by the class lock, since every static method touching it is static synchronized.
     */
    @Nullable
    private static ZoomSessionHandler instance = null;
    static volatile String sessionId = "";
    /**
     * Set to null by the constructor so the next start always generates a fresh value in
     * renewRequestId.
     */
    static volatile String requestId = "";

    /**
     * Held weakly so the handler does not keep the activity alive; once it is collected, both
     * dispatch methods return without notifying anyone.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Collected entries are skipped when copied for notification but stay in the list until
     * removed or cleared by stopSession.
     */
    private ArrayList<WeakReference<ResultCallback>> callbacks;
    private ArrayList<WeakReference<FeedbackListener>> feedbackListeners;
    /**
     * Single thread, so frame tasks never run concurrently; together with frameSemaphore at most
     * one task is queued or running.
     */
    private ExecutorService executor;

    /**
     * Written by the frame task and the hang-check timer thread, then read by
     * dispatchProcessingResult and notifyStillComputing.
     */
    ProcessingResult processingResult;
    FeedbackType processingDetails;
    public DetectionStage currentPrompt;
    MessageType expressionFeedback = MessageType.SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED;
    /**
     * Recorded for every incoming frame, including ones that are dropped rather than processed.
     */
    private FrameData lastFrame;

    /**
     * The frame task, hang check, isProcessing, stopSession, endSession and finishProcessing
     * access it under stateLock; startSession and startProcessing change it under the instance
     * lock instead.
     */
    Code sessionState = Code.NOT_STARTED;
    final Object stateLock = new Object();

    /**
     * Reset to 0 by each start and incremented on the executor thread; the task skips the first
     * three frames, so with counts 1, 2, 3 nothing reaches p.g and the fourth frame is the first
     * processed.
     */
    int frameCounter;

    /**
     * For example, a multiplier of 2 gives a 3000 ms hang limit.
     */
    private static final long hangTimeoutMillis = DeviceMetrics.timeMultiplier * 1500;
    /**
     * Also serves as the lock for hangCheckTask and processingStartTime.
     */
    private final Timer timer = new Timer();
    private TimerTask hangCheckTask = null;

    /**
     * Cleared whenever the hang check is cancelled, so the clock restarts at the first frame after
     * startProcessing.
     */
    private Date processingStartTime = null;

    boolean preSessionMode = false;
    /**
     * Makes the ready-to-start notification fire at most once per startSession; the frame task
     * calls dispatchUiState only while this is true.
     */
    boolean startPending = true;
    /**
     * One permit: taken in processFrame and released in the task's finally block or on rejected
     * submission; frameInFlight mirrors it so isProcessing can refuse frames early.
     */
    Semaphore frameSemaphore = new Semaphore(1);
    boolean frameInFlight = false;

    /**
     * If p.initialize throws, instance stays null and the exception propagates, so a later call
     * retries construction.
     */
    static synchronized ZoomSessionHandler getInstance(Activity activity) throws Throwable {
        if (instance == null) {
            ZoomSessionHandler handler = new ZoomSessionHandler(activity);
            p.initialize(activity, false);
            instance = handler;
        }
        return instance;
    }

    /**
     * stopSession first moves PRE_SESSION or PROCESSING to WAITING_TO_FINISH and shuts the
     * executor, so finishProcessing(true) then sees WAITING_TO_FINISH, sets FINISHED and calls
     * p.e(true). Waiting up to 2 s lets a running frame task finish; a timeout is only logged and
     * an interrupt is swallowed, and the singleton is cleared either way.
     */
    static synchronized void destroy() {
        if (instance != null) {
            instance.stopSession();
            instance.finishProcessing(true);
            try {
                boolean success = instance.executor.awaitTermination(2L, TimeUnit.SECONDS);
                if (!success) {
                    Log.e("PhoenixHandler", "Unhandled error: Timeout while waiting for phoenix processing to stop.");
                }
            } catch (InterruptedException e) {
                // Interrupted while waiting; teardown continues.
            }
            instance = null;
        }
    }

    /**
     * Releases p only when no handler exists, i.e. after destroy.
     */
    static synchronized void reset() {
        if (instance == null) {
            p.release();
        }
    }

    private ZoomSessionHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.executor = Executors.newSingleThreadExecutor();

        this.feedbackListeners = new ArrayList<>(2);
        this.callbacks = new ArrayList<>(2);

        requestId = null;
    }

    static void renewSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    synchronized final void addCallback(ResultCallback callback) {
        this.callbacks.add(new WeakReference<>(callback));
    }

    synchronized final void addFeedbackListener(FeedbackListener listener) {
        this.feedbackListeners.add(new WeakReference<>(listener));
    }

    /**
     * Compares by identity and removes every matching entry, so a callback added twice is removed
     * completely by one call.
     */
    synchronized final void removeCallback(ResultCallback callback) {
        final Iterator<WeakReference<ResultCallback>> iterator = this.callbacks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == callback) {
                iterator.remove();
            }
        }
    }

    synchronized final void removeFeedbackListener(FeedbackListener listener) {
        final Iterator<WeakReference<FeedbackListener>> iterator = this.feedbackListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == listener) {
                iterator.remove();
            }
        }
    }

    final FrameData getLastFrame() {
        return this.lastFrame;
    }

    /**
     * True only in an active state with no frame currently being processed; processFrame uses it
     * as a cheap check before trying the semaphore.
     */
    final boolean isProcessing() {
        synchronized (stateLock) {
            return (
                sessionState == Code.PRE_SESSION ||
                sessionState == Code.PROCESSING ||
                sessionState == Code.MID_ENROLLMENT
            ) && !frameInFlight;
        }
    }

    /**
     * A null or non-empty id is replaced with a new random UUID; an empty string is left as is.
     */
    private static void renewRequestId() {
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        } else if (!requestId.equals("")) {
            requestId = UUID.randomUUID().toString();
        }
    }

    /**
     * The counter, mode, startPending and prompt are reset before the state check, so even a call
     * rejected in PRE_SESSION changes them. From PROCESSING no case matches and it returns true
     * without calling p.c or renewing the request id.
     */
    final synchronized boolean startSession(@NonNull Context context) {
        this.frameCounter = 0;
        this.preSessionMode = true;
        this.startPending = true;
        this.currentPrompt = DetectionStage.DETECTING_LIGHT_MODE;
        switch (sessionState) {
            case NOT_STARTED:
            case FINISHED:
                // If p.c fails the state stays unchanged and the caller gets false.
                if (!p.c()) {
                    return false;
                }
                sessionState = Code.PRE_SESSION;
                if (ZoomApiClient.isWifiConnected(context)) {
                    p.j();
                }
                if (SdkSettings.isEnabled(context)) {
                    p.h();
                }
                renewRequestId();
                break;
            case PRE_SESSION:
            case MID_ENROLLMENT:
            case WAITING_TO_FINISH:
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * From an idle or pre-session state p.b(path) must succeed; from WAITING_TO_FINISH or
     * MID_ENROLLMENT it resumes through p.r. In PROCESSING no case matches, yet the timer is still
     * rearmed and the parameters resent. Returns false only when p.b fails.
     */
    final synchronized boolean startProcessing(@NonNull Context context, String path) {
        this.frameCounter = 0;
        this.preSessionMode = false;
        switch (sessionState) {
            case PRE_SESSION:
            case NOT_STARTED:
            case FINISHED:
                if (!p.b(path)) {
                    return false;
                }
                sessionState = Code.PROCESSING;
                if (ZoomApiClient.isWifiConnected(context)) {
                    p.j();
                }
                if (SdkSettings.isEnabled(context)) {
                    p.h();
                }
                renewRequestId();
                break;
            case WAITING_TO_FINISH:
                p.r();
                sessionState = Code.PROCESSING;
                renewRequestId();
                break;
            case MID_ENROLLMENT:
                p.r();
                sessionState = Code.PROCESSING;
                renewRequestId();
                break;
        }
        // Cancelling first also clears processingStartTime, so the next frame restarts the hang
        // clock.
        synchronized (timer) {
            cancelHangCheck();
            hangCheckTask = new TimerTask() {
                @Override
                public final void run() {
                    synchronized (stateLock) {
                        if (sessionState == Code.FINISHED || sessionState == Code.WAITING_TO_FINISH || sessionState == Code.MID_ENROLLMENT) {
                            return;
                        }
                    }

                    // Read once into a local because cancelHangCheck can null the field between
                    // the check and the subtraction.
                    Date startTime = processingStartTime;
                    if (startTime != null) {
                        long elapsedTimeMillis = (new Date()).getTime() - startTime.getTime();
                        if (elapsedTimeMillis > hangTimeoutMillis) {
                            ErrorReporter.reportError(new Throwable("Phoenix hang was detected"));
                            // Finishing before setting the result puts the state at FINISHED, so
                            // frame tasks still running stop reporting, then the timeout is
                            // delivered as any other final result.
                            finishProcessing(false);
                            processingResult = ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT;
                            dispatchProcessingResult();
                        }
                    }
                }
            };
            // First check after timeMultiplier ms, then every 10 s, so a hang is noticed at the
            // first tick after the limit, up to about 10 s late.
            timer.scheduleAtFixedRate(hangCheckTask, DeviceMetrics.timeMultiplier, 10000L);
        }
        p.s(requestId);
        p.x(ZoomApiClient.getDeviceHash(context));
        p.u(p.appInfo);
        p.y(Build.MODEL);
        p.w(context.getPackageName());
        p.v("8.7.0");
        p.C(ZoomApiClient.remoteValue);
        return true;
    }

    /**
     * Holds the timer lock so it cannot interleave with startProcessing arming a new task.
     */
    private void cancelHangCheck() {
        synchronized (timer) {
            this.processingStartTime = null;
            if (hangCheckTask != null) {
                hangCheckTask.cancel();
                hangCheckTask = null;
            }
        }
    }

    /**
     * Unlike finishProcessing, this also ends PRE_SESSION and does not cancel the hang check; p.a
     * runs outside stateLock.
     */
    final synchronized void endSession() {
        boolean shouldFinish = false;
        synchronized (stateLock) {
            if (sessionState == Code.PRE_SESSION || sessionState == Code.PROCESSING || sessionState == Code.WAITING_TO_FINISH) {
                sessionState = Code.FINISHED;
                shouldFinish = true;
            }
        }
        if (shouldFinish) {
            p.a(true);
        }
    }

    /**
     * PRE_SESSION is left untouched, but the hang check is cancelled in every state.
     */
    final synchronized void finishProcessing(boolean shouldCancel) {
        boolean shouldFinish = false;
        synchronized (stateLock) {
            if (sessionState == Code.PROCESSING || sessionState == Code.WAITING_TO_FINISH) {
                sessionState = Code.FINISHED;
                shouldFinish = true;
            }
        }
        cancelHangCheck();
        if (shouldFinish) {
            p.e(shouldCancel);
        }
    }

    /**
     * Not synchronized; after executor shutdown this handler cannot process frames again, because
     * later submissions are rejected and handled in processFrame.
     */
    final void stopSession() {
        synchronized (stateLock) {
            if (sessionState == Code.PRE_SESSION || sessionState == Code.PROCESSING) {
                sessionState = Code.WAITING_TO_FINISH;
            }
        }
        cancelHangCheck();
        this.feedbackListeners.clear();
        this.callbacks.clear();
        this.executor.shutdown();
    }

    final void processFrame(byte[] data, int offset, int size, int imageCount, Boolean isDFSmallFace) {
        this.lastFrame = new FrameData(data, offset, size);

        // Unlocked, so it may race with cancelHangCheck on the timer thread; the hang check
        // tolerates a null value.
        if (this.processingStartTime == null) {
            this.processingStartTime = new Date();
        }

        /* Allow frame while in pre-session. */
        if (!isProcessing()) {
            return;
        }

        // Non-blocking: frames arriving while another is being processed are dropped, not queued.
        if (!this.frameSemaphore.tryAcquire()) {
            return;
        }

        this.frameInFlight = true;
        try {
            this.executor.execute(new FrameProcessingTask(this, data, offset, size, imageCount, isDFSmallFace));
        } catch (RejectedExecutionException e) {
            this.frameInFlight = false;
            this.frameSemaphore.release();
        }
    }

    /**
     * DETECTING_LIGHT_MODE notifies nothing, READY_TO_START_ZOOM_SESSION notifies once, and any
     * other prompt sends expression feedback. Since the task calls this only while startPending is
     * true, feedback stops after the ready notification until the next startSession.
     */
    synchronized final void dispatchUiState() {
        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }

        if (currentPrompt == DetectionStage.DETECTING_LIGHT_MODE) {
            return;
        } else if (currentPrompt == DetectionStage.READY_TO_START_ZOOM_SESSION) {
            if (startPending) {
                // Notify only once until the next session start.
                startPending = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyReadyToStart();
                    }
                });
                return;
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyExpressionFeedback();
                }
            });
            return;
        }
    }

    /**
     * STILL_COMPUTING is never forwarded; timeout, failure and success map to their callbacks, and
     * any other value reaches onProgress.
     */
    synchronized final void dispatchProcessingResult() {
        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (processingResult == ProcessingResult.PROCESSING_COMPLETE_STILL_COMPUTING) {
            return;
        }

        if (processingResult == ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyTimedOut();
                }
            });
        } else if (processingResult == ProcessingResult.PROCESSING_COMPLETE_FAILURE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyFailure();
                }
            });
        } else if (processingResult == ProcessingResult.PROCESSING_COMPLETE_SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyStillComputing();
                }
            });
        }
    }

    /**
     * Copies the current collection of callbacks from the client.
     *
     * @return A new list containing the same callbacks
     */
    @NonNull
    private synchronized List<ResultCallback> copyCallbacks() {
        // Iterating a copy lets callbacks add or remove listeners during notification without
        // breaking the loop.
        final List<ResultCallback> callbacksCopy = new ArrayList<>(this.callbacks.size());
        for (WeakReference<ResultCallback> callback : this.callbacks) {
            final ResultCallback resultCallback = callback.get();
            if (resultCallback != null) {
                callbacksCopy.add(resultCallback);
            }
        }

        return callbacksCopy;
    }

    /**
     * Copies the current collection of feedback listeners from the client.
     *
     * @return A new list containing the same listeners
     */
    @NonNull
    private synchronized List<FeedbackListener> copyFeedbackListeners() {
        final List<FeedbackListener> listenerList = new ArrayList<>(this.feedbackListeners.size());

        for (WeakReference<FeedbackListener> listener : this.feedbackListeners) {
            final FeedbackListener feedbackListener = listener.get();
            if (feedbackListener != null) {
                listenerList.add(feedbackListener);
            }
        }

        return listenerList;
    }

    @MainThread
    synchronized private void notifyTimedOut() {
        List<ResultCallback> callbacks = this.copyCallbacks();

        for (ResultCallback callback : callbacks) {
            callback.onTimeout();
        }
    }

    @MainThread
    synchronized private void notifyFailure() {
        for (ResultCallback callback : this.copyCallbacks()) {
            callback.onFailure();
        }
    }

    @MainThread
    synchronized private void notifySuccess() {
        for (ResultCallback callback : this.copyCallbacks()) {
            callback.onSuccess();
        }
    }

    @MainThread
    synchronized private void notifyStillComputing() {
        for (ResultCallback callback : this.copyCallbacks()) {
            // Reads the fields when the UI thread runs, so a newer frame result may already have
            // replaced the one that triggered dispatch.
            callback.onProgress(this.processingResult, this.processingDetails);
        }
    }

    @MainThread
    synchronized private void notifyExpressionFeedback() {
        for (FeedbackListener listener : this.copyFeedbackListeners()) {
            listener.onExpressionFeedback(this.expressionFeedback);
        }
    }

    @MainThread
    synchronized private void notifyReadyToStart() {
        for (FeedbackListener listener : this.copyFeedbackListeners()) {
            listener.onReadyToStart();
        }
    }

    // Used to wrap frame data
    static final class FrameData {
        /**
         * Keeps the caller's array as passed in; later changes to it by the camera code show up
         * here.
         */
        final byte[] data;
        final int offset;
        final int length;

        FrameData(byte[] data, int offset, int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * A callback interface for updates to a
     * {@link com.jalvolia.zoom.sdk.ZoomSessionHandler}.
     */
    interface ResultCallback {
        /**
         * Invoked when a timeout occurs.
         */
        void onTimeout();

        /**
         * Invoked when processing results indicate a failure.
         */
        void onFailure();

        /**
         * Invoked when processing results indicate a success.
         */
        void onSuccess();

        /**
         * Invoked when an (uninterpreted) update is available.
         *
         * @param status The current status code
         * @param type The current result type code
         */
        void onProgress(final ProcessingResult status, final FeedbackType type);
    }

    /**
     * A callback interface for detailed session feedback
     */
    interface FeedbackListener {

        /**
         * Invoked with the latest expression feedback.
         *
         * @param expressionFeedback A MessageType to alert the user.
         */
        void onExpressionFeedback(MessageType expressionFeedback);

        /**
         * Invoked once the pre-session checks report that the session is ready to start.
         */
        void onReadyToStart();
    }
}
