/*
 * Detects low light from two sources: readings from the device's ambient light sensor and the
 * average brightness of the session handler's last camera frame, sampled once a second. A dark
 * reading starts a one-shot 200 ms timer, and a bright reading before it fires cancels it. When
 * the timer fires, the callback runs and stop() cancels both timers, unregisters the sensor and
 * clears the callback.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

final class LightSensorController implements SensorEventListener
{
  /**
   * Held weakly so the controller does not keep the callback alive; before start() the empty
   * reference makes get() return null.
   */
  @NonNull private WeakReference<LowLightCallback> callbackRef = new WeakReference<>(null);
  @NonNull private WeakReference<ZoomSessionHandler> frameProviderRef = new WeakReference<>(null);
  private boolean stopped;
  private boolean sensorPresent;
  /**
   * Incremented on every sample tick and reset to 0 by each sensor event.
   */
  private int tickCount;

  private SensorManager sensorManager;
  private Sensor lightSensor;
  private Timer sampleTimer;
  private Timer delayTimer;

  interface LowLightCallback
  {
    void onLowLight();
  }

  LightSensorController(Context context)
  {
    sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    // Null on devices without a light sensor; start() then relies on frame sampling alone.
    lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    stopped = false;
    sensorPresent = false;
    tickCount = 0;
  }

  final synchronized void start(LowLightCallback callback, ZoomSessionHandler frameProvider)
  {
    callbackRef = new WeakReference<>(callback);
    frameProviderRef = new WeakReference<>(frameProvider);
    if (lightSensor != null) {

      final SensorEventListener listener = this;
      // new Handler() binds to the calling thread's Looper, so start() must run on a thread that
      // has one; sensorPresent is set at once, before the 50 ms delay elapses.
      new android.os.Handler().postDelayed(
          new Runnable() {
              @Override
              public void run() {
                sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
              }
          }, 50);
      sensorPresent = true;
    }

    TimerTask sampleTask = new TimerTask()
    {
      @Override
      public final void run()
      {
        tickCount++;
        final ZoomSessionHandler handler = frameProviderRef.get();
        if (handler != null) {
          // With a sensor, frames are sampled only after two ticks with no sensor event: an event
          // resets the count to 0, the next tick makes it 1 and is skipped, and the one after
          // makes it 2 and samples.
          if ((!sensorPresent) || (sensorPresent && (tickCount > 1))) {
            final ZoomSessionHandler.FrameData data = handler.getLastFrame();
            if (data != null) {
              // average brightness sampled from every fourth byte of the frame
              final byte[] frame = data.data;
              final int pixelCount = data.offset * data.length;
              int accumulator = 0;
              int maxSamples = pixelCount / 4;
              float rawLum = 0;
              // For pixelCount 16, bytes 0, 4, 8 and 12 are read and maxSamples is 4; if each is
              // 100 the result is 400 / 4 = 100, which is not dark.
              for(int i = 1; i <= pixelCount; i += 4) {
                accumulator += frame[i - 1] & 0xff;
                if(i % 8421504 == 0) {
                  // Each partial sum is divided by the same maxSamples, so the partial results add
                  // up to the overall mean.
                  rawLum += ((float) accumulator) / maxSamples;

                  accumulator = 0;
                }
              }
              rawLum += ((float) accumulator) / maxSamples;
              final int lum = (int)rawLum;
              if (lum < 75) {
                scheduleLowLightCallback();
              } else if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer = null;
              }
            }
          }
        }
      }
    };
    sampleTimer = new Timer();
    try {
      // Timer throws IllegalStateException if it was already cancelled; first sample after 500 ms,
      // then every 1000 ms.
      sampleTimer.scheduleAtFixedRate(sampleTask, 500, 1000);
    } catch (IllegalStateException ignored) {
    }
  }

  private synchronized void scheduleLowLightCallback()
  {
    // While a countdown is pending, further dark readings do not restart it.
    if (delayTimer == null) {
      delayTimer = new Timer();
      try {
        delayTimer.schedule(new TimerTask()
        {
          @Override
          public final void run()
          {
            LowLightCallback callback = callbackRef.get();
            if (callback != null) {
              callback.onLowLight();
              // Calling stop() here clears callbackRef, so a later countdown finds no callback to
              // run.
              stop();
            }
          }
        }, 200);
      } catch (IllegalStateException ignored) {
      }
    }
  }

  final void stop()
  {
    stopped = true;

    if (lightSensor != null) {
      final Sensor sensor = lightSensor;
      // Nulling the field means a repeated stop() does not unregister again.
      lightSensor = null;

      Runnable callable = new Runnable() {
        @Override
        public void run() {
          sensorManager.unregisterListener(LightSensorController.this, sensor);
        }
      };

      RunnableTask unregisterTask = new RunnableTask(callable);
      unregisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    if (delayTimer != null) {
      delayTimer.cancel();
      delayTimer = null;
    }

    if(sampleTimer != null) {
      sampleTimer.cancel();
      sampleTimer = null;
    }

    if(callbackRef != null) {
      callbackRef.clear();
    }
  }

  public final void onSensorChanged(SensorEvent event)
  {
    if (!stopped) {
      tickCount = 0;
      // For TYPE_LIGHT, values[0] is the illuminance in lux.
      if (event.values[0] < 3) {
        scheduleLowLightCallback();
      } else if (delayTimer != null) {
        delayTimer.cancel();
        delayTimer = null;
      }
    }
  }


  public final void onAccuracyChanged(Sensor sensor, int i) { }
}
