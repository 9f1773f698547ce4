/*
 * Runs the given Runnable on an AsyncTask worker thread without a context. Any Throwable is
 * reported, and completion calls the base class's no-op onFinished.
 */
package com.jalvolia.zoom.sdk;

final class RunnableTaskB extends BackgroundTask {
   private Runnable work;

   RunnableTaskB(Runnable work) {
         super(null);
         this.work = work;
   }

   @Override
   final void performWork() {
         this.work.run();
   }

   @Override
   protected final void onPostExecute(Void param) {
         super.notifyFinished();
   }

   @Override
   protected final Void doInBackground(Void... param) {
         return super.runBackground();
   }
}
