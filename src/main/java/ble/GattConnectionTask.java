/*
 * Runs one delayed step of a GATT connection, chosen by action, against the shared state of its
 * GattConnectionManager. The steps are: closing an attempt that never connected, retrying service
 * discovery after a timeout, discovering services again, or ending the stability wait and starting
 * the occupancy check. Each branch rechecks the manager's flags and gatt first, so a task that
 * fires after the state has moved on does nothing.
 */
package ble;

import android.util.Log;

public final class GattConnectionTask implements Runnable {

   // 0: connect timeout, 1: service discovery timeout, 2: retry discovery, other: end of stability period
   public final int action;

   public final GattConnectionManager owner;

   public GattConnectionTask(GattConnectionManager owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            // 连接超时：强制关闭
            Log.w("BLEConnectionManager", "\u8fde\u63a5\u8d85\u65f6: " + this.owner.deviceAddress);
            // This only acts while the link is still unconnected with a live gatt; a connection
            // that completed in time makes the timeout a no-op.
            if (!this.owner.connected && this.owner.gatt != null) {
               try {
                  this.owner.gatt.disconnect();
                  this.owner.gatt.close();
               } catch (SecurityException e) {
                  Log.e("BLEConnectionManager", "\u8d85\u65f6\u5173\u95ed\u8fde\u63a5\u6743\u9650\u4e0d\u8db3", e);
               }

               // Clearing gatt makes the gatt null checks in later tasks skip their work.
               this.owner.gatt = null;
               if (this.owner.listener != null) {
                  this.owner.listener.onConnectionError(0x3ec);
               }
            }
            break;
         case 1:
            // Service discovery timed out: retry up to 3 times, then give up
            if (!this.owner.discovering && this.owner.connected && this.owner.gatt != null) {
               // retryAttempts values 0, 1 and 2 each earn one more try, and the counter is bumped
               // first so the log shows 1/3 to 3/3. A timeout that finds it at 3 fails the
               // connection with 0x3f3.
               if (this.owner.retryAttempts < 3) {
                  this.owner.retryAttempts++;
                  Log.w("BLEConnectionManager", "\u670d\u52a1\u53d1\u73b0\u8d85\u65f6\uff0c\u91cd\u8bd5 discoverServices (" + this.owner.retryAttempts + "/3): " + this.owner.deviceAddress);

                  try {
                     this.owner.gatt.discoverServices();
                     // Each retry arms a fresh timeout through scheduleCommandTimeout.
                     this.owner.scheduleCommandTimeout();
                  } catch (SecurityException e) {
                     Log.e("BLEConnectionManager", "\u91cd\u8bd5\u670d\u52a1\u53d1\u73b0\u6743\u9650\u4e0d\u8db3", e);
                     this.owner.failConnection(0x3f3);
                  }
               } else {
                  Log.e("BLEConnectionManager", "\u670d\u52a1\u53d1\u73b0\u591a\u6b21\u8d85\u65f6\uff0c\u653e\u5f03: " + this.owner.deviceAddress);
                  this.owner.failConnection(0x3f3);
               }
            }
            break;
         case 2:
            // Unlike case 1, this retry path checks no attempt count and ignores discovering.
            if (this.owner.connected && this.owner.gatt != null) {
               try {
                  this.owner.gatt.discoverServices();
                  this.owner.scheduleCommandTimeout();
               } catch (SecurityException e) {
                  Log.e("BLEConnectionManager", "\u91cd\u8bd5\u670d\u52a1\u53d1\u73b0\u6743\u9650\u4e0d\u8db3", e);
                  this.owner.failConnection(0x3f3);
               }
            }
            break;
         default:
            // The task reference is cleared before the connected check, so it is cleared even when
            // the link has dropped.
            this.owner.stabilityCheckTask = null;
            if (this.owner.connected) {
               Log.d("BLEConnectionManager", ">>> \u670d\u52a1\u53d1\u73b0\u540e 3s \u7a33\u5b9a\u671f\u7ed3\u675f\uff0c\u5f00\u59cb\u5360\u7528+SN\u68c0\u6d4b...");
               // Starts the occupancy check at attempt index 0 with at most 3 attempts.
               this.owner.runOccupancyCheck(0, 3);
            }
      }

   }
}
