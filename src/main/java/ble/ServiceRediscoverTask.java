/*
 * Runs a delayed step for the manager behind a GattCallback. Action 0 reconnects to the stored
 * device if there is one. Any other action discovers services again while still connected, arms a
 * command timeout, and fails the connection with 0x3f3 when permission is missing.
 */
package ble;

import android.util.Log;

public final class ServiceRediscoverTask implements Runnable {

   // 0: reconnect to the known device, any other value: discover services again
   public final int action;

   public final GattCallback owner;

   public ServiceRediscoverTask(GattCallback owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            // With no stored device, nothing is reconnected.
            if (this.owner.manager.device != null) {
               this.owner.manager.connect(this.owner.manager.device);
            }
            break;
         default:
            // Skipped when the link has dropped or gatt was cleared before this task ran.
            if (this.owner.manager.connected && this.owner.manager.gatt != null) {
               try {
                  this.owner.manager.gatt.discoverServices();
                  this.owner.manager.scheduleCommandTimeout();
               } catch (SecurityException e) {
                  Log.e("BLEConnectionManager", "\u91cd\u65b0\u53d1\u73b0\u670d\u52a1\u6743\u9650\u4e0d\u8db3", e);
                  this.owner.manager.failConnection(0x3f3);
               }
            }
      }

   }
}
