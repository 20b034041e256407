/*
 * Receives a licensing result and hands it to the owner's handler thread. A timeout task is posted
 * 10 seconds out when the object is constructed. onResult posts a ConditionalAction that carries
 * the status and data. cancelTimeout removes the pending timeout task from the same handler.
 */
package com.jalrorel.game.musaicbox;

final class LicenseCallback extends LicenseResultStub {
   final LicenseClient owner;
   final LicenseResultHandler callback;
   private Runnable timeoutTask;

   public LicenseCallback(LicenseClient owner, LicenseResultHandler callback) {
      this.owner = owner;
      this.callback = callback;
      this.timeoutTask = new RefreshAction(this, owner);
      this.scheduleTimeout();
   }

   private void scheduleTimeout() {
      this.owner.handler.postDelayed(this.timeoutTask, 10000L);
   }

   final void cancelTimeout() {
      this.owner.handler.removeCallbacks(this.timeoutTask);
   }

   @Override
   public final void onResult(int statusCode, String publicKey, String encodedData) {
      this.owner.handler.post(new ConditionalAction(this, statusCode, publicKey, encodedData));
   }
}
