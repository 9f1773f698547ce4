/*
 * Executes a Runnable off the main thread through ContextTask, then invokes onResult on the main
 * thread.
 */
package com.jalvolia.zoom.sdk;

final class RunnableTask extends ContextTask {

  private Runnable runnable;

  RunnableTask(Runnable runnable) {
    super(null);
    this.runnable = runnable;
  }

  @Override
  final void doWork() {
    runnable.run();
  }

  @Override
  protected final void onPostExecute(Void unused) {
    super.notifyResult();
  }

}
