/*
 * Thread that runs one task at the lowest Java and Android scheduling priority.
 */
package com.jalvolia.zoom.sdk;

import android.os.Process;

final class LowPriorityThread extends Thread {
   private Runnable task;

   LowPriorityThread(Runnable task) {
      super();
      this.task = task;
   }

   @Override
   public final void run() {
      this.setPriority(1);
      // This applies to the calling thread, so it must be called inside run.
      Process.setThreadPriority(19);
      this.task.run();
   }
}
