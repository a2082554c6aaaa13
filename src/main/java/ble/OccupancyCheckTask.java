/*
 * Runs delayed steps of the manager's occupancy check. Action 1 handles a timed-out attempt,
 * deciding between a retry after 1000 ms and a final null result. Any other action starts the next
 * attempt through runOccupancyCheck with attemptIndex + 1.
 */
package ble;

import android.util.Log;

public final class OccupancyCheckTask implements Runnable {

   // 1: check timed out, any other value: start the next attempt
   public final int action;

   public final int attemptIndex;

   public final GattConnectionManager owner;

   public final int maxAttempts;

   public OccupancyCheckTask(GattConnectionManager owner, int attempt, int maxAttempts, int action) {
      this.action = action;
      this.owner = owner;
      this.attemptIndex = attempt;
      this.maxAttempts = maxAttempts;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            this.owner.runOccupancyCheck(this.attemptIndex + 1, this.maxAttempts);
            break;
         case 1:
            GattConnectionManager manager = this.owner;
            int attempt = this.attemptIndex;
            int attempts = this.maxAttempts;

            synchronized (manager.sessionLock) {
               // getAndSet under sessionLock lets only one path claim the attempt. If detecting
               // was already false, the attempt was finished elsewhere and this timeout returns
               // quietly.
               if (!manager.detecting.getAndSet(false)) {
                  return;
               }
            }

            Log.w("BLEConnectionManager", "[\u5360\u7528+SN\u68c0\u6d4b] CMA:G-DATA \u8d85\u65f6 (\u7b2c" + (attempt + 1) + "\u6b21)");
            // With maxAttempts 3, timeouts at attempts 0 and 1 schedule a retry, and a timeout at
            // attempt 2 gives up.
            if (attempt < attempts - 1) {
               Log.w("BLEConnectionManager", "[\u5360\u7528+SN\u68c0\u6d4b] 1s \u540e\u91cd\u8bd5...");
               // Action 2 reaches the default branch, which runs attempt + 1.
               manager.mainHandler.postDelayed(new OccupancyCheckTask(manager, attempt, attempts, 2), 1000L);
            } else {
               Log.w("BLEConnectionManager", "[\u5360\u7528+SN\u68c0\u6d4b] \u91cd\u8bd5\u8017\u5c3d\uff0c\u5224\u5b9a\u8bbe\u5907\u88ab\u5360\u7528");
               // detectInProgress is cleared before the null result is reported.
               manager.detectInProgress = false;
               manager.onOccupancyResult((String)null);
            }
            break;
         default:
            this.owner.runOccupancyCheck(this.attemptIndex + 1, this.maxAttempts);
      }

   }
}
