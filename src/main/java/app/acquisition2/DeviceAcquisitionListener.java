/*
 * Handles device and sensor-config events for an AcquisitionManager, with type choosing the
 * handler. Type 0 takes a connection record: state 1 queues the device, and state 2 removes it
 * and, once a requested stop finds no devices or sensors left, stops the current acquisition and
 * clears the request. Type 1 reloads the sensor map from a config list, and any other type logs
 * the load failure. In both of those cases sensors are then marked loaded, pending devices are
 * drained and stored devices are added.
 */
package app.acquisition2;

import android.util.Log;

import com.fennodex.sensordata.data.database.entity.Sensor;

import java.util.List;

import ble.TimestampedRecord;

import io.reactivex.rxjava3.functions.Consumer;

public final class DeviceAcquisitionListener implements Consumer {
    public final int type;
    public final AcquisitionManager manager;

    public DeviceAcquisitionListener(AcquisitionManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final void accept(Object value) {
        switch (this.type) {
            case 0:
                TimestampedRecord timestampedRecord = (TimestampedRecord) value;
                final AcquisitionManager acquisitionManager = this.manager;
                // Only states 1 and 2 are acted on; any other code is ignored.
                int state = timestampedRecord.code == 2 ? 1 : timestampedRecord.code == 3 ? 2 : 0;
                String address = timestampedRecord.tag;
                if (state == 1) {
                    acquisitionManager.enqueueDevice(address);
                    return;
                } else {
                    if (state != 2) {
                        return;
                    }
                    acquisitionManager.removeDevice(address);
                    // The stop waits until no connected address and no sensor remains, so
                    // acquisition is not stopped while devices are still attached; the flag is
                    // cleared only once the stop runs.
                    if (acquisitionManager.acquiring && acquisitionManager.deviceRepo.getConnectedAddresses().isEmpty() && acquisitionManager.sensorCache.isEmpty()) {
                        DataAcquisition dataAcquisition = acquisitionManager.config.getCurrentAcquisition();
                        if (dataAcquisition != null) {
                            dataAcquisition.stop();
                        }
                        acquisitionManager.acquiring = false;
                        return;
                    }
                    return;
                }
            case 1:
                AcquisitionManager acquisitionManager2 = this.manager;
                // Clearing first drops sensors that are missing from the new list, and entries
                // with a null id are skipped.
                acquisitionManager2.sensorsById.clear();
                for (Sensor sensor : (List<Sensor>) value) {
                    if (sensor.getSensorId() != null) {
                        acquisitionManager2.sensorsById.put(sensor.getSensorId(), sensor);
                    }
                }
                // The flag is set before draining. Pending devices are added one by one until poll
                // returns null, and stored devices are added last.
                acquisitionManager2.ready = true;
                while (true) {
                    String pendingAddress = (String) acquisitionManager2.pendingDevices.poll();
                    if (pendingAddress == null) {
                        acquisitionManager2.addStoredDevices();
                        return;
                    }
                    acquisitionManager2.addDeviceImmediately(pendingAddress);
                }
            default:
                AcquisitionManager acquisitionManager3 = this.manager;
                Throwable error = (Throwable) value;
                Log.e("DeviceAcquisitionBinder", "加载传感器配置失败", error);
                // A failed load still marks sensors as loaded and drains the queue, so queued
                // devices are added using whatever sensors the map already holds.
                acquisitionManager3.ready = true;
                while (true) {
                    String pendingAddress2 = (String) acquisitionManager3.pendingDevices.poll();
                    if (pendingAddress2 == null) {
                        acquisitionManager3.addStoredDevices();
                        return;
                    }
                    acquisitionManager3.addDeviceImmediately(pendingAddress2);
                }
        }
    }
}
