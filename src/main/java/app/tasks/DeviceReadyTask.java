/*
 * Two steps the main screen hands to a scheduler, told apart by kind. Kind 5 runs on the main
 * thread just before a stored sensor is connected directly: its card shows the stored settings
 * and CONNECTING. Kind 6 runs on an IO thread: it stores a reading that a sensor pushed by itself
 * (its own trigger, or a reading while nothing is collecting) as a manual data point, with the
 * sensor's stored settings, and logs the save.
 */
package app.tasks;

import android.util.Log;

import app.acquisition2.DataCollectionService;
import app.sensor.callbacks.SensorSavedLogger;
import app.sensor.ui.SensorNameUtils;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;
import com.fennodex.sensordata.ui.main.MainViewModel;

public final class DeviceReadyTask implements Runnable {
    public final MainViewModel viewModel;
    public final String address;
    public final Object data;
    public final int kind;

    public DeviceReadyTask(MainViewModel viewModel, String address, Object data, int kind) {
        this.viewModel = viewModel;
        this.address = address;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            Sensor sensor = (Sensor) data;
            if (MainViewModel.resolveSensorName(sensor) != null) {
                viewModel.applySensorConfig(address, SensorNameUtils.trimOrEmpty(sensor.name), sensor);
            }
            viewModel.updateConnectionState(address, ConnectionState.CONNECTING);
            viewModel.updateBlockingState();
            return;
        }
        SensorData sensorData = (SensorData) data;
        try {
            Sensor sensor = viewModel.sensorRepository.database.findSensorById(address);
            DataPoint dataPoint = DataCollectionService.buildDataPoint(sensor, sensorData, StorageMode.MANUAL, address);
            viewModel.dataBuffer.saveDataPoint(dataPoint, address);
            new SensorSavedLogger(address, sensorData, dataPoint.getSequenceNumber()).accept(dataPoint);
        } catch (Exception e) {
            Log.e("MainViewModel", ">>> [设备主动数据] 保存失败: " + address, e);
        }
    }
}
