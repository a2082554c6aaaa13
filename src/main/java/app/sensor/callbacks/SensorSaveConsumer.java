/*
 * Gives SensorSettingsViewModel's sensorLiveData a Sensor for one MAC address once a lookup
 * finishes. Mode 0 receives the lookup result: it either builds a new sensor with default
 * tolerances or fills a missing workpiece name on the existing one. Any other mode receives the
 * lookup error and publishes a bare sensor with only the MAC and workpiece name, so sensorLiveData
 * gets a sensor on both success and failure.
 */
package app.sensor.callbacks;

import app.sensor.ui.BleConstants;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.SensorSettingsViewModel;

import io.reactivex.rxjava3.functions.Consumer;

public final class SensorSaveConsumer implements Consumer {
    public final int mode;
    public final SensorSettingsViewModel viewModel;
    public final String macAddress;
    public final String workpieceName;

    public SensorSaveConsumer(SensorSettingsViewModel viewModel, String macAddress, String workpieceName, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.macAddress = macAddress;
        this.workpieceName = workpieceName;
    }

    @Override
    public final void accept(Object obj) {
        Sensor sensor;
        switch (this.mode) {
            case 0:
                Sensor existing = (Sensor) obj;
                androidx.lifecycle.MutableLiveData sensorLiveData = this.viewModel.sensorLiveData;
                // A new sensor starts with BleConstants.DEFAULT_STANDARD_SIZE, an upper bound of
                // 5.0, a lower bound of -1.0 and the unit mm.
                if (existing == null) {
                    sensor = new Sensor(this.macAddress, this.workpieceName);
                    sensor.setMacAddress(this.macAddress);
                    sensor.setWorkpieceName(this.workpieceName);
                    sensor.setStandardSize(BleConstants.DEFAULT_STANDARD_SIZE);
                    sensor.setUpperBound(5.0d);
                    sensor.setLowerBound(-1.0d);
                    sensor.setMeasurementUnit("mm");
                } else {
                    // An existing non-empty workpiece name is kept; only a null or empty one is
                    // replaced.
                    if (existing.getWorkpieceName() == null || existing.getWorkpieceName().isEmpty()) {
                        existing.setWorkpieceName(this.workpieceName);
                    }
                    sensor = existing;
                }
                sensorLiveData.setValue(sensor);
                return;
            default:
                Throwable error = (Throwable) obj;
                SensorSettingsViewModel sensorSettingsViewModel = this.viewModel;
                // The fallback sets no size, bounds or unit, so those keep whatever the Sensor
                // constructor gives.
                Sensor fallback = new Sensor(this.macAddress, this.workpieceName);
                fallback.setMacAddress(this.macAddress);
                fallback.setWorkpieceName(this.workpieceName);
                sensorSettingsViewModel.sensorLiveData.setValue(fallback);
                return;
        }
    }
}
