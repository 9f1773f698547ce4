package com.jalvolia.zoom.sdk;

import java.util.Random;
import java.util.UUID;

/**
 * Provides task implementations for image processing.
 */
final class FrameProcessingTask implements Runnable {

    /**
     * One task per accepted frame. The finally block must return the handler's permit, or no later
     * frame is accepted.
     */
    private ZoomSessionHandler session;
    private byte[] frameData;
    private int frameOffset;
    private int frameLength;
    private int frameCount;
    private Boolean frameFlag;

    FrameProcessingTask(ZoomSessionHandler session, byte[] frameData, int offset, int length, int count, Boolean isDFSmallFace) {
        this.session = session;
        this.frameData = frameData;
        this.frameOffset = offset;
        this.frameLength = length;
        this.frameCount = count;
        this.frameFlag = isDFSmallFace;
    }

    FrameProcessingTask() {
    }


    @Override
    public final void run() {
        try {
            // Pre-session frames are submitted only for checks; they never change state or
            // dispatch a processing result.
            if (session.preSessionMode) {
                synchronized (session.stateLock) {
                    if (session.sessionState != ZoomSessionHandler.Code.PRE_SESSION) {
                        // nothing to do here.
                        return;
                    }
                }
                // Both start methods reset the counter to 0, so the first three frames after a
                // start are skipped and submission begins with the fourth.
                session.frameCounter++;
                if (session.frameCounter >= 4) {
                    p.g(frameData, frameFlag, frameOffset, frameLength, frameCount, true);
                    if(session.currentPrompt == DetectionStage.DETECTING_FACE_EXPRESSION) {
                        session.expressionFeedback = p.getSmileMessage();
                    }
                    // Once the ready notice is sent, startPending is false and pre-session frames
                    // stop dispatching UI state.
                    if (session.startPending) {
                        session.dispatchUiState();
                    }
                }
                return;
            }

            synchronized (session.stateLock) {
                if (session.sessionState == ZoomSessionHandler.Code.FINISHED || session.sessionState == ZoomSessionHandler.Code.WAITING_TO_FINISH || session.sessionState == ZoomSessionHandler.Code.MID_ENROLLMENT) {
                    // nothing to do here.
                    return;
                }
            }

            session.frameCounter++;
            if (session.frameCounter >= 4) {
                p.g(frameData, frameFlag, frameOffset, frameLength, frameCount, false);

                session.processingResult = p.getStatus();
                session.processingDetails = p.getResultType();

                // A complete status or any of the three final results moves the session to
                // WAITING_TO_FINISH, so later frames are skipped.
                synchronized (session.stateLock) {
                    if (session.sessionState != ZoomSessionHandler.Code.FINISHED) {
                        if (session.processingResult.isFinalOutcome()) {
                            session.sessionState = ZoomSessionHandler.Code.WAITING_TO_FINISH;
                        }

                        if (session.processingResult == ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT
                                || session.processingResult == ProcessingResult.PROCESSING_COMPLETE_FAILURE
                                || session.processingResult == ProcessingResult.PROCESSING_COMPLETE_SUCCESS) {
                            session.sessionState = ZoomSessionHandler.Code.WAITING_TO_FINISH;
                        }
                    }
                }

                session.dispatchProcessingResult();
            }
        } catch (Throwable e) {
            // Errors, native ones included, are printed and swallowed so the finally block still
            // runs.
            e.printStackTrace();
        } finally {
            session.frameInFlight = false;
            session.frameSemaphore.release();
        }
    }


    /**
     * Inserts {@param value} at n-th position from the beginning of a generated UUID
     * where n is a random value between 2 and 9 (inclusive).
     *
     * @param value
     * @return A new String instance containing the UUID with {@param value} inserted at the random place.
     */
    static String insertAtRandomPosition(String value) {
        // Make a random int and generate UUID.
        int n1 = new Random().nextInt(8) + 2;
        // The dashless UUID has 32 characters. Index 1 then holds the digit n1, and n1 is at least
        // 2, so value never overwrites that marker. Example: n1 = 5 puts '5' at index 1 and value
        // in place of the character at index 5.
        String s1 = UUID.randomUUID().toString().replace("-", "");
        //insert the random value into the second position in the uuid
        s1 = s1.substring(0, 1) + Integer.toString(n1) + s1.substring(2);
        //replace n1th position with the digest
        return s1.substring(0, n1) + value + s1.substring(n1 + 1);
    }

    /**
     * Inserts two characters, given in {@param value},
     * to a generated UUID at two places.
     * First position to insert the first character is a random number between 2 and 9 inclusive.
     * Second position to insert the 2nd character is (UUID length - 1 - random position for the first character)
     *
     * @param value String of length two to be inserted. If a String with longer length is passed, only first two characters will be used.
     * @return A new String instance containing the Uuid with two characters inserted at a random position from the beginning
     * and the other from the end.
     */
    static String insertTwoCharsRandomly(String value) {
        // Make a random int and generate UUID.
        int n1 = new Random().nextInt(8) + 2;
        // n1 lies in 2..9 and n2 = 32 - 1 - n1 in 22..29, so the positions never collide and res
        // keeps 32 characters. Example: n1 = 3 puts value's first character at index 3 and its
        // second at 28. A value shorter than two characters makes charAt throw.
        String s1 = UUID.randomUUID().toString().replace("-", "");
        //put the random value into the second position in the uuid
        s1 = s1.substring(0, 1) + Integer.toString(n1) + s1.substring(2);
        //replace n1th position with the digest
        int n2 = s1.length() - 1 - n1;// -1 for 0 based index
        String res = s1.substring(0, n1) + value.charAt(0) + s1.substring(n1 + 1);
        return res.substring(0, n2) + value.charAt(1) + res.substring(n2 + 1);
    }


}
