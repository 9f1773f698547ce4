/*
 * Watches for a dark scene through two routes and reports it to a DarknessListener. If the device
 * has a light sensor, start registers this object for sensor events, and onSensorChanged treats
 * readings under 3 as dark. A timer meanwhile averages the luminance of the latest camera frame
 * from the SessionManager every second, and a mean under 75 counts as dark. Either route calls
 * scheduleDarknessCallback, which arms a 200 ms timer that notifies the listener and then calls
 * stop, while a brighter reading before it fires cancels it.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Detects low light from the light sensor and, periodically, from the average
 * luminance of the latest camera frame.
 */
final class LowLightDetector implements SensorEventListener {
    interface DarknessListener {
        void onDarknessDetected();
    }

    private SensorManager sensorManager;
    private Sensor lightSensor;
    private boolean stopped;
    private Timer periodicTimer;
    private Timer callbackTimer;
    /**
     * Counts timer ticks since the last sensor event: onSensorChanged resets it to 0 and the
     * periodic task increments it.
     */
    private int sampleCount;
    /**
     * Set as soon as start finds a sensor, even though the actual registration runs 50 ms later.
     */
    private boolean sensorRegistered;
    @NonNull
    private WeakReference<DarknessListener> listenerRef = new WeakReference<>(null);
    @NonNull
    private WeakReference<SessionManager> frameSourceRef = new WeakReference<>(null);

    LowLightDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a light sensor, and then only frame
        // luminance is checked.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        stopped = false;
        sensorRegistered = false;
        sampleCount = 0;
    }

    synchronized void start(DarknessListener darknessListener, SessionManager frameSource) {
        listenerRef = new WeakReference<>(darknessListener);
        frameSourceRef = new WeakReference<>(frameSource);
        if (lightSensor != null) {
            // new Handler() binds to the calling thread's Looper, so start must run on a thread
            // that has one, and the registration then runs on that thread after 50 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sensorManager.registerListener(LowLightDetector.this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
                }

            }, 50);
            sensorRegistered = true;
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // For example, while the sensor reports, each event resets the count to 0. Once
                // events stop, the next tick makes it 1 and the following tick makes it 2, the
                // first tick that reads a frame.
                sampleCount++;

                // A SessionManager that has been garbage-collected ends every later tick here,
                // which stops frame checks.
                SessionManager frameSource = frameSourceRef.get();
                if (frameSource == null) {
                    return;
                }

                // With a registered sensor, frames are only checked once the sensor has gone quiet for a while
                if (!sensorRegistered || (sensorRegistered && sampleCount > 1)) {
                    SessionManager.FrameData frameData = frameSource.getLatestFrame();
                    if (frameData == null) {
                        return;
                    }
                    final byte[] luminosities = frameData.data;
                    final int width = frameData.width;
                    final int height = frameData.height;
                    // Dividing by a quarter of the pixel count pairs with the stride of 4. For a
                    // 640x480 frame, 76800 bytes are summed and divided by 76800, giving a mean
                    // from 0 to 255.
                    final int totalNumPixels = width * height;
                    int numPixelsMod = totalNumPixels / 4;
                    float averageLuminosity = 0;
                    int runningTotal = 0;
                    // Samples every fourth luminance byte
                    for (int i = 1; i <= totalNumPixels; i += 4) {
                        // Masking with 0x00ff turns the signed Java byte into its unsigned value,
                        // so bright pixels are not summed as negatives.
                        runningTotal += luminosities[i - 1] & 0x00ff;
                        if (i % 8421504 == 0) {
                            averageLuminosity += (float) runningTotal / numPixelsMod;
                            runningTotal = 0;
                        }
                    }

                    averageLuminosity += (float) runningTotal / numPixelsMod;

                    // The cast truncates, so a mean of 74.9 still counts as dark while 75.0 does
                    // not, and a bright frame cancels any pending callback.
                    if ((long) averageLuminosity < 75) {
                        scheduleDarknessCallback();
                    } else if (callbackTimer != null) {
                        callbackTimer.cancel();
                        callbackTimer = null;
                    }
                }
            }
        };

        periodicTimer = new Timer();
        try {
            // The first frame check runs 500 ms after start and then every 1000 ms at a fixed
            // rate. Timer throws IllegalStateException for a cancelled timer, and that exception
            // is swallowed.
            periodicTimer.scheduleAtFixedRate(timerTask, 500, 1000);
        } catch (IllegalStateException ignored) {
        }
    }

    private synchronized void scheduleDarknessCallback() {
        // Only one callback can be pending, so repeated dark readings while this timer exists do
        // not restart the 200 ms wait.
        if (callbackTimer == null) {
            callbackTimer = new Timer();
            try {
                callbackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        DarknessListener darknessListener = listenerRef.get();
                        // A listener that stop cleared or that was garbage-collected is not
                        // notified, and stop is then not called from here.
                        if (darknessListener != null) {
                            darknessListener.onDarknessDetected();
                            stop();
                        }
                    }
                }, 200);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /*
     * Unregisters the sensor listener on a background thread.
     */
    void stop() {
        stopped = true;
        if (lightSensor != null) {
            final Sensor sensor = lightSensor;
            // Nulling lightSensor makes a second stop call skip unregistration, while the local
            // copy still lets the background task name the sensor.
            lightSensor = null;
            Runnable unregister = new Runnable() {
                @Override
                public void run() {
                    sensorManager.unregisterListener(LowLightDetector.this, sensor);
                }
            };
            new RunnableTask(unregister).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (callbackTimer != null) {
            callbackTimer.cancel();
            callbackTimer = null;
        }
        if (periodicTimer != null) {
            periodicTimer.cancel();
            periodicTimer = null;
        }
        // Clearing the reference means a darkness timer that is already running finds no listener
        // and does nothing.
        if (listenerRef != null) {
            listenerRef.clear();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /* Ignore readings that arrive after stop() */
        if (stopped) {
            return;
        }

        // Every sensor event, dark or bright, resets the tick count, which keeps the frame check
        // paused while the sensor keeps reporting.
        sampleCount = 0;
        // For TYPE_LIGHT sensors, values[0] is the ambient light level in lux.
        if (event.values[0] < 3) {
            scheduleDarknessCallback();
        } else if (callbackTimer != null) {
            callbackTimer.cancel();
            callbackTimer = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
