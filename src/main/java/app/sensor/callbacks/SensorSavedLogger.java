/*
 * accept ignores its argument and logs one save-success line for a serial number, using the value
 * from sensorData and the stored sample index, and always labels it as manual storage.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.domain.model.SensorData;

import io.reactivex.rxjava3.functions.Consumer;

public final class SensorSavedLogger implements Consumer {

    public final String serialNumber;
    public final SensorData sensorData;
    public final int sampleIndex;

    public SensorSavedLogger(String str, SensorData sensorData, int i) {
        this.serialNumber = str;
        this.sensorData = sensorData;
        this.sampleIndex = i;
    }

    @Override
    public final void accept(Object arg) {
        Log.d("MainViewModel", ">>> [设备主动数据] 保存成功 - " + this.serialNumber + ", value=" + this.sensorData.getValue() + ", 模式=手动存储, 序号=" + this.sampleIndex);
    }
}
