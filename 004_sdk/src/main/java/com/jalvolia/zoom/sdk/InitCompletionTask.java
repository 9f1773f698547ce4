/*
 * Runnable that delivers one initialization result to a non-null callback; AppInfo runs it through
 * AsyncTask.execute, so it runs off the caller's thread.
 */
package com.jalvolia.zoom.sdk;

final class InitCompletionTask implements Runnable {
  private ZoomSDK.InitializeCallback callback;
  private boolean success;

  InitCompletionTask(ZoomSDK.InitializeCallback callback, boolean success) {
    this.callback = callback;
    this.success = success;
  }

  @Override
  public final void run() {
    this.callback.onCompletion(this.success);
  }
}
