/*
 * Runnable action that logs a sensor rename as old -> new. Type 0 logs it under the SyncBatchAcq
 * tag as an acquisition-side name update, and any other type logs it under MainViewModel as a
 * UI/DB sync of the device name.
 */
package app.acquisition2;

import android.util.Log;

import io.reactivex.rxjava3.functions.Action;

public final class SensorNameLogger implements Action {

    public final int type;
    public final String oldName;
    public final String newName;

    public SensorNameLogger(int type, String oldName, String newName) {
        this.type = type;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                String s1 = "[SN] 已更新传感器名称: " + this.oldName + " -> " + this.newName;
                Log.d("SyncBatchAcq", ">>> " + s1);
                return;
            default:
                String s2 = "[SN] UI/DB 已同步设备名称: " + this.oldName + " -> " + this.newName;
                Log.d("MainViewModel", ">>> " + s2);
                return;
        }
    }
}
