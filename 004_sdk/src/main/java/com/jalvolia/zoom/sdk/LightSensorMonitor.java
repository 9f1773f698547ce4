/*
 * Detects a dark scene from two sources, calls a listener, then stops itself. One source is light
 * sensor readings below 3 lux; the other is the mean brightness of camera frames polled once a
 * second, which counts as dark below 75. A dark reading from either source arms a 200 ms timer
 * through scheduleNotify, and a bright reading from either cancels it. When the timer fires, the
 * listener is called and stop removes the sensor registration and both timers. Each sensor event
 * resets sampleCount, so while the sensor reports, frame checks run only after two ticks pass
 * without a sensor event.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

final class LightSensorMonitor implements SensorEventListener {
    // region members
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private LightListener listener;
    /**
     * Camera source polled by the sampling task; while it is null, frame checks are skipped.
     */
    private ZoomCameraController frameSource;
    /**
     * Non-null while a dark reading is waiting out its 200 ms delay.
     */
    private Timer delayTimer;
    private Timer timer;
    private boolean stopped;
    /**
     * True only when a light sensor exists, which makes frame checks wait until sampleCount
     * exceeds 1.
     */
    private boolean sampling;
    /**
     * Sampling ticks since the last sensor event.
     */
    private int sampleCount;
    // endregion

    interface LightListener{
        void onTriggered();
    }

    public LightSensorMonitor ( Context context ) {
        sensorManager = ( SensorManager ) context.getSystemService ( Context.SENSOR_SERVICE );
        // getDefaultSensor returns null on devices without a light sensor; detection then relies
        // on camera frames alone.
        lightSensor = this.sensorManager.getDefaultSensor ( Sensor.TYPE_LIGHT );
        stopped = false;
        sampling = false;
        sampleCount = 0;
    }

    /**
     * Call this on a thread with a Looper, because new Handler() binds to the current thread.
     * Sensor registration is posted there after 50 ms, while frame sampling starts after 500 ms
     * and repeats every 1000 ms on the Timer thread.
     */
    public final void start ( final LightListener listener, ZoomCameraController controller ){
        this.listener = listener;
        frameSource = controller;
        final SensorEventListener monitor = this;
        if(lightSensor != null) {
            new Handler().postDelayed ( new Runnable() {
                @Override
                public void run() {
                    sensorManager.registerListener( monitor, lightSensor, SensorManager.SENSOR_DELAY_FASTEST );
                }
            }, 50);
            sampling = true;
        }
        final TimerTask samplingTask = new TimerTask() {
            @Override
            public final void run() {

                sampleCount++;

                // With a sensor present, a frame is checked only on the second and later
                // consecutive ticks without a sensor event. Without a sensor, every tick checks a
                // frame.
                if(frameSource != null && (sampling ? ( sampling && sampleCount > 1 ) : true ) ) {

                    final ZoomCameraController.FrameData frameData = frameSource.getFrameData();

                    if ( frameData != null ) {

                        final byte[] data = frameData.data;
                        final int width = frameData.width;
                        final int height = frameData.height;
                        // Only the first width*height bytes of the frame are read, however long
                        // data is.
                        final int length = width * height;

                        // Every fourth byte is summed, so length/4 approximates the number of
                        // samples and the result is a mean on the 0 to 255 byte scale.
                        final int divisionFactor = length / 4;

                        int sum;
                        int aggregateBatches = 0;
                        float batchAverages = 0f;

                        // The aim here is find the average brightness of the frame.
                        // To reduce the number of computations we are sampling
                        // every 4th byte. We then normalize by the sample count.

                        for ( int i = 1; i <= length; i += 4 ) {
                            // Masking with 0xFF turns the signed byte into an unsigned value from
                            // 0 to 255 before adding.
                            sum = data[i - 1] & 0xFF;
                            aggregateBatches += sum;

                            if ( i % 8421504 == 0 ) {
                                batchAverages += (float) aggregateBatches / divisionFactor;
                                aggregateBatches = 0;
                            }

                        }

                        final float remainder = (float) aggregateBatches / divisionFactor;

                        // The mean is truncated toward zero. For a 640x480 frame whose sampled
                        // bytes average 60, the sum 4,608,000 divided by 76,800 gives 60, which is
                        // under 75, so the notification is armed.
                        final int brightness = (int) (( batchAverages + remainder ));

                        final float thld = 75f;
                        if ( brightness < thld ) {
                            scheduleNotify ();
                        }
                        else {
                            // A bright frame cancels a notification armed by an earlier dark
                            // reading from either source.
                            if ( delayTimer != null ) {
                                delayTimer.cancel ();
                                delayTimer = null;
                            }
                        }
                    }
                }
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(samplingTask, 500, 1000);
    }

    /**
     * Arms at most one pending notification: while delayTimer is set, further dark readings do not
     * restart the 200 ms countdown. When it fires on the timer thread, the listener is called and
     * stop then cancels every timer, including this one.
     */
    private void scheduleNotify(){

        if ( delayTimer == null) {
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.onTriggered();
                        stop();
                    }
                }
            }, 200);
        }
    }

    /**
     * Setting stopped makes onSensorChanged ignore events still queued. Clearing lightSensor first
     * makes a repeated stop skip unregistering. Unregistering is handed to RunnableTask on the
     * AsyncTask thread pool instead of running on the caller's thread.
     */
    final void stop() {
        stopped = true;

        if(lightSensor != null) {
            final Sensor sensor = lightSensor;
            lightSensor = null;
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    sensorManager.unregisterListener ( LightSensorMonitor.this, sensor );
                }
            };
            RunnableTask task = new RunnableTask( runnable );
            task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if(delayTimer !=null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        listener = null;
    }

    @Override
    public final void onSensorChanged ( final SensorEvent sensorEvent ) {

        if ( !stopped) {
            // Each sensor event resets the tick count, which holds off frame checks while the
            // sensor keeps reporting.
            sampleCount = 0;

            // in lux
            final float brightness = sensorEvent.values[0];
            // values[0] is illuminance in lux. Under 3 arms the delayed notification; anything
            // brighter cancels a pending one.
            if ( brightness < 3 ) {
                scheduleNotify();
            }
            else {
                if ( delayTimer != null ) {
                    delayTimer.cancel ();
                    delayTimer = null;
                }
            }
        }
    }

    @Override
    public final void onAccuracyChanged ( final Sensor x, final int y ) {
    }
}
