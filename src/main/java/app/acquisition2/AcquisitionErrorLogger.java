/*
 * A shared error callback: msg picks the tag, the log level and the message that accept writes for
 * the device id.
 */
package app.acquisition2;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

public final class AcquisitionErrorLogger implements Consumer {
   public final String deviceId;
   public final int msg;


   public AcquisitionErrorLogger(String deviceId, int msg) {
      this.msg = msg;
      this.deviceId = deviceId;
   }

   @Override
   public final void accept(Object throwable) {
      switch (this.msg) {
         case 0:
            Log.v("ATQueryAcquisition", new StringBuilder("\u8bbe\u5907 ").append(this.deviceId).append(" \u65e0\u54cd\u5e94: ").append(((Throwable) throwable).getMessage()).toString());
            return;
         case 1:
            Log.e("ATQueryAcquisition", "数据保存失败 - deviceId: " + this.deviceId, ((Throwable) throwable));
            return;
         case 2:
            Log.e("DataCollectionService", "数据保存失败: " + this.deviceId, ((Throwable) throwable));
            return;
         case 3:
            Log.e("ParallelATQuery", "\u67e5\u8be2\u8bbe\u5907 " + this.deviceId + " \u5931\u8d25", ((Throwable) throwable));
            return;
         case 4:
            Log.e("ParallelATQuery", "数据保存失败 - deviceId: " + this.deviceId, ((Throwable) throwable));
            return;
         case 5:
            Log.d("MainViewModel", "默认传感器配置已保存: " + this.deviceId);
            return;
         case 6:
            Log.e("MainViewModel", "保存默认传感器配置失败: " + this.deviceId, ((Throwable) throwable));
            return;
         case 7:
            Log.e("MainViewModel", ">>> [设备主动数据] 保存失败 - " + this.deviceId, ((Throwable) throwable));
            return;
         default:
            Log.w("MainViewModel", ">>> [名称更新] 查库失败: " + this.deviceId, ((Throwable) throwable));
            return;
      }
   }
}
