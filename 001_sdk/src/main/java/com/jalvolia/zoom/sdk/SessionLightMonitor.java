/*
 * Watches for low light from two sources and reports it once through LightCallback. If the device
 * has an ambient light sensor, it is registered 50 ms after start, and readings under 3 count as
 * low. A Timer also samples the current camera frame from SessionProcessor every second, and an
 * average byte value under 75 counts as low. Any low reading arms a single 200 ms delay timer, and
 * any normal reading cancels it. When the delay fires, onLowLight runs and stop() tears everything
 * down, so the callback fires at most once per start.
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

/**
 * Internal class: Actively monitor the light sensor status
 */
final class SessionLightMonitor implements SensorEventListener {
    interface LightCallback {
        void onLowLight();
    }

    private SensorManager sensorManager;
    private Sensor lightSensor;
    private LightCallback listener;
    /**
     * Set by stop() so that sensor events arriving after the unregister request are ignored.
     */
    private boolean stopped;
    private Timer timer;
    private Timer delayTimer; // Delays reporting low light
    private SessionProcessor frameSource;
    /**
     * True whenever a sensor exists and is never reset, so the frame sampler then defers to the
     * sensor.
     */
    private boolean sensorDelayed;
    /**
     * Counts sampler ticks since the last sensor event; onSensorChanged resets it to zero.
     */
    private int sampleCount;

    public SessionLightMonitor(Context context) {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor= sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        stopped = false;
        sensorDelayed = false;
        sampleCount = 0;
    }

    public final void start(LightCallback listener, SessionProcessor frameSource) {
        this.listener = listener;
        this.frameSource = frameSource;

        if (lightSensor != null) {
            final SessionLightMonitor self = this;
            // Registration is posted to the calling thread's Handler, so start must run on a
            // thread with a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sensorManager.registerListener(self, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
                }
            }, 50L);

            sensorDelayed = true;
        }

        // Samples the brightness of the current camera frame
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                sampleCount++;

                if (SessionLightMonitor.this.frameSource == null) return;
                // This reduces to sensorDelayed && sampleCount <= 1. With a sensor, frames are
                // only sampled after two ticks without a sensor event, for example at 1500 ms when
                // no event has come since start.
                if (sensorDelayed && !(sensorDelayed && sampleCount > 1)) return;

                SessionProcessor.FrameData f = SessionLightMonitor.this.frameSource.getFrameData();
                if (f == null) return;

                byte[] slicedBytes = f.data;
                int width = f.width;
                int height = f.height;

                // Takes every fourth byte starting at index 0 and divides by length / 4. Example:
                // a 640x480 frame gives 76800 samples, and if all are 60 the average is 60, below
                // the threshold.
                int length = width * height;
                byte[] bytes = slicedBytes;
                int increment = 4;
                int modCheck = 8421504;

                float pixelAverage = 0;
                {
                    int sum = 0;
                    for (int i = 1; i <= length; i += increment) {
                        sum += (bytes[i - 1] & 0xFF);
                        if (i % modCheck == 0) {
                            pixelAverage += (sum / (float)(length / increment));
                            sum = 0;
                        }
                    }
                    pixelAverage += (sum / (float)(length / increment));
                }

                // The cast truncates, so an average of 74.9 still counts as low.
                if ((int) pixelAverage < 75) {
                    scheduleLowLightCallback();
                } else {
                    if (delayTimer != null) {
                        delayTimer.cancel();
                        delayTimer = null;
                    }
                }
            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(t, 500L, 1000L);
    }

    private final void scheduleLowLightCallback() {
        // Only one delay can be pending, so repeated low readings do not push the callback back;
        // the 200 ms are counted from the first low reading.
        if (delayTimer != null) return;

        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fires only once: stop() nulls listener, so a later run finds nothing to call.
                if (listener != null) {
                    listener.onLowLight();
                    stop();
                }
            }
        }, 200L);
    }

    final void stop() {
        stopped = true;

        // lightSensor is nulled before the unregister is queued, so a second stop() does not
        // unregister again. The unregister runs through RunnableTask on AsyncTask's thread pool,
        // not on the calling thread.
        if (lightSensor != null) {
            final Sensor sensor = lightSensor;
            lightSensor = null;
            Runnable ts = new Runnable() {
                @Override
                public final void run() {
                    sensorManager.unregisterListener(SessionLightMonitor.this, sensor);
                }
            };

            RunnableTask tt = new RunnableTask(ts);
            tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        listener = null;
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        if (stopped) return;

        // A fresh sensor reading makes the frame sampler skip its next tick (see the sampleCount
        // check in the TimerTask).
        sampleCount = 0;
        float ambientLight = sensorEvent.values[0];

        if (ambientLight < 3) {
            scheduleLowLightCallback();
        } else {
            if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer = null;
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
        // Do nothing.
    }
}
