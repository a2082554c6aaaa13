/*
 * Installs or summarises a sensor for one device address, depending on which constructor built it:
 * the AcquisitionManager form serves accept, which registers a loaded sensor, and the
 * MainViewModel form serves apply, which pairs the address with a summary built from the sensor
 * and a list.
 */
package app.acquisition2;

import android.util.Log;

import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainViewModel;
import app.sensor.callbacks.ThresholdConfig;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.AbstractMap;
import java.util.List;

public final class SensorAddHandler implements Consumer, Function {
    public final Object owner;
    public final Object payload;
    public final String address;

    public SensorAddHandler(AcquisitionManager owner, String address, BatchAcquisition payload) {
        this.owner = owner;
        this.address = address;
        this.payload = payload;
    }

    public SensorAddHandler(Sensor payload, MainViewModel owner, String address) {
        this.owner = owner;
        this.payload = payload;
        this.address = address;
    }

    @Override
    public final void accept(Object value) {
        // accept only works on instances built by the first constructor; on the other form these
        // casts throw ClassCastException.
        AcquisitionManager owner = (AcquisitionManager) this.owner;
        BatchAcquisition payload = (BatchAcquisition) this.payload;
        Sensor sensor = (Sensor) value;
        // Clearing the pending mark and caching the sensor means later registerDevice calls for
        // this address register the cached sensor instead of starting another lookup.
        owner.pendingIds.remove(this.address);
        owner.sensorCache.put(this.address, sensor);
        payload.registerSensor(sensor);
        owner.setDeviceState(this.address, true);
        Log.d("DeviceAcquisitionBinder", "使用已存在的传感器配置: " + this.address);
    }

    @Override
    public final Object apply(Object value) {
        Sensor sensor = (Sensor) this.payload;
        List values = (List) value;

        Object summary = MainViewModel.buildSensorSummary(sensor, values);

        return new AbstractMap.SimpleEntry<>(this.address, summary);
    }
}
