/*
 * Acquires data from device notifications. Starting installs a DeviceConnectionListener of type 0
 * as the MultiDeviceManager callback, so incoming BLE data is routed back here. stop only clears
 * the acquiring flag, while reset calls stop and then detaches the callback so the manager stops
 * delivering to this object.
 */
package app.acquisition2;

import android.util.Log;

import ble.MultiDeviceManager;

import java.util.List;

public final class ParallelNotifyAcquisition extends DataAcquisition {
   public final MultiDeviceManager task;


   public ParallelNotifyAcquisition(MultiDeviceManager multiDeviceManager) {
      this.task = multiDeviceManager;
   }

   @Override
   public void reset() {
      stop();
      this.task.listener = null;
      super.reset();
   }

   @Override
   public void onDevicesChanged(List<String> deviceIds) {
      if (deviceIds.isEmpty()) {
         Log.w("ParallelNotifyAcquisition", "\u8bbe\u5907\u5217\u8868\u4e3a\u7a7a");
      } else if(this.acquiring) {
         Log.w("ParallelNotifyAcquisition", "\u6570\u636e\u91c7\u96c6\u5df2\u5728\u8fd0\u884c");
      } else {
         this.acquiring = true;
         DeviceConnectionListener callback = new DeviceConnectionListener(0, this);
         this.task.listener = callback;
         Log.d("ParallelNotifyAcquisition", "\u542f\u52a8\u5e76\u884c\u901a\u77e5\u6a21\u5f0f, \u8bbe\u5907\u6570: " + deviceIds.size());
      }
   }

   @Override
   public void stop() {
      if (!this.acquiring) {
         return;
      }

      // The callback stays installed after stop; only reset removes it.
      this.acquiring = false;
      Log.d("ParallelNotifyAcquisition", "\u505c\u6b62\u5e76\u884c\u901a\u77e5\u6a21\u5f0f");
   }
}
