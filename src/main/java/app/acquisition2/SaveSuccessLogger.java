/*
 * A success callback for a save: accept ignores its argument and logs the device id with the value
 * of the SensorData captured at construction. Type 0 logs under the ATQueryAcquisition tag and any
 * other type under ParallelATQuery.
 */
package app.acquisition2;

import android.util.Log;

import com.fennodex.sensordata.domain.model.SensorData;

import io.reactivex.rxjava3.functions.Consumer;

public final class SaveSuccessLogger implements Consumer {
    public final SensorData data;
    public final String deviceId;
    public final int msg;

    public SaveSuccessLogger(String deviceId, SensorData data, int type) {
        this.msg = type;
        this.deviceId = deviceId;
        this.data = data;
    }

    @Override
    public final void accept(Object it) {
        switch (this.msg) {
            case 0:
                Log.d("ATQueryAcquisition", new StringBuilder("数据保存成功 - deviceId: ").append(this.deviceId).append(", value: ").append(this.data.getValue()).toString());
                return;
            default:
                Log.d("ParallelATQuery", new StringBuilder("数据保存成功 - deviceId: ").append(this.deviceId).append(", value: ").append(this.data.getValue()).toString());
                return;
        }
    }
}
