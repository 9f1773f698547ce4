package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * Listens for SDK data originating from the device's sensors.
 */
final class MotionSensorListener implements SensorEventListener {
    /**
     * Static, so it is shared by all listeners. Once a start2() call falls back, it stays true in
     * this class.
     */
    static boolean usingFallbackSensor = false;

    private float gravityX = 0;
    private float gravityY = 0;
    private float gravityZ = 0;

    private boolean stopped;
    private Context context;
    private Sensor sensor;
    private SensorManager sensorManager;

    private HandlerThread sensorThread;
    private Handler sensorHandler;

    /**
     * The thread is started here so its looper exists for the handler that sensor events are
     * delivered on.
     */
    public MotionSensorListener(Context context) {
        sensorThread = new HandlerThread("sensorThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;

        sensorThread.start();
        sensorHandler = new Handler(sensorThread.getLooper());

        stopped = false;
    }

    /**
     * Call the Android API to start the sensor.
     */
    /* package */
    final void start2() {
        if (!sensorThread.isAlive()) {
            sensorThread.start();
        }

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // Without the linear acceleration sensor, raw accelerometer data is used, and
        // onSensorChanged removes gravity itself.
        if (sensor == null) // Linear acceleration not available, use the accelerometer
        {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            usingFallbackSensor = true;
        }
        // If neither sensor exists, nothing is registered and onSensorChanged is never called.
        if (sensor == null) {
            return;
        }

        // Passing sensorHandler delivers events on sensorThread, not the main thread.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, sensorHandler);
    }

    /* package */
    final void stop() {
        stopped = true; // Gets rid of onSensorChanged() calls

        // Resetting the filter state means a later run starts estimating gravity from zero again.
        gravityX = 0;
        gravityY = 0;
        gravityZ = 0;

        if (sensorThread != null) {
            sensorThread.quit();
        }

        if (sensor != null) {
            // The sensor is captured because the field is cleared before the unregister task runs.
            final Sensor oldSensor = sensor;
            sensor = null;
            // Unregistration runs on the AsyncTask thread pool, so it can finish after stop()
            // returns. The stopped flag ignores any events that arrive in between.
            new RunnableTask(new Runnable() {
                @Override
                public final void run() {
                    sensorManager.unregisterListener(MotionSensorListener.this, oldSensor);
                }
            })
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void onSensorChanged(SensorEvent event) {
        if (stopped) return;

        // Events from any other sensor type are ignored.
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            ZoomNativeBridge.l(event.values[0], event.values[1], event.values[2]);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Smoothing factor of the low-pass filter
            final float alpha = 0.8f;
            // Raw values are first passed through a low-pass filter to determine
            // what the values would be if only gravity influenced them. This allows
            // us to determine the value of gravity along each axis so we can figure
            // out final acceleration which is the acceleration along each axis minus
            // the value of gravity along each corresponding axis.

            // Filter x, y, z accelerations
            gravityX = alpha * gravityX + (1 - alpha) * event.values[0];
            gravityY = alpha * gravityY + (1 - alpha) * event.values[1];
            gravityZ = alpha * gravityZ + (1 - alpha) * event.values[2];

            // The filter starts from zero, so early outputs still include most of gravity. A
            // steady 9.8 reading gives gravity 1.96 and output 7.84 on the first event, and 3.528
            // and 6.272 on the second.
            ZoomNativeBridge.l(
                    event.values[0] - gravityX,
                    event.values[1] - gravityY,
                    event.values[2] - gravityZ);
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
