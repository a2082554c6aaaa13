/*
 * Logs the outcome of saving one sensor's configuration: mode 0 logs success with the sensor's id
 * and name, and any other mode casts the value to a Throwable and logs it as an error.
 */
package app.acquisition2;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

import com.fennodex.sensordata.data.database.entity.Sensor;

public final class SensorSaveLogger implements Consumer {
    public final int mode;
    public final Sensor sensor;

    public SensorSaveLogger(Sensor sensor, int mode) {
        this.mode = mode;
        this.sensor = sensor;
    }

    @Override
    public final void accept(Object value) {
        Throwable error;
        switch (this.mode) {
            case 0:
                Log.d("DeviceAcquisitionBinder", "传感器配置已保存: " + this.sensor.getSensorId() + ", name=" + this.sensor.getName());
                break;
            default:
                error = (Throwable) value;
                Log.e("DeviceAcquisitionBinder", "保存传感器配置失败: " + this.sensor.getSensorId(), error);
        }
    }
}
