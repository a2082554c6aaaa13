/*
 * The app's own roles of DeviceScanHandler, which stays out of the build because it also copies
 * Material and AppCompat internals (swipe-dismiss, window insets, app bar, bottom sheet). kind
 * records the role and owner the object it acts for: 0 holds the DeviceListActivity for the device
 * rows' buttons, 1 is the ScanListener of a DeviceListViewModel (results merged by address into the
 * published list, failures reported, the end of the scan clears scanning), and 2 holds the
 * HistoryActivity for the time filter dialog.
 */
package app.devices;

import android.bluetooth.BluetoothDevice;

import androidx.core.content.ContextCompat;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;

import ble.ScanListener;

import java.util.ArrayList;

public final class DeviceScanListener implements ScanListener {
    public final int kind;
    public final Object owner;

    public DeviceScanListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        DeviceListViewModel viewModel = (DeviceListViewModel) owner;
        String key = device.getAddress();
        DeviceItem existing = viewModel.devicesByAddress.get(key);
        // New devices start DISCONNECTED with an empty lastUpdate; a known address only gets its
        // RSSI updated.
        if (existing == null) {
            DeviceItem item = new DeviceItem();
            item.lastUpdate = "";
            item.device = device;
            item.address = key;
            item.rssi = rssi;
            item.connectionState = ConnectionState.DISCONNECTED;
            try {
                item.name = device.getName();
            } catch (SecurityException e) {
                item.name = "Unknown";
            }
            if (item.name == null || item.name.isEmpty()) {
                item.name = "Unknown Device";
            }
            viewModel.devicesByAddress.put(key, item);
        } else {
            existing.rssi = rssi;
        }
        viewModel.devices.postValue(new ArrayList<>(viewModel.devicesByAddress.values()));
    }

    @Override
    public void onScanError(int errorCode) {
        DeviceListViewModel viewModel = (DeviceListViewModel) owner;
        viewModel.scanning.postValue(Boolean.FALSE);
        viewModel.statusMessage.postValue(ContextCompat.getContextForLanguage(SensorDataApplication.instance)
                .getString(R.string.toast_scan_failed_with_code, errorCode));
    }

    @Override
    public void onScanIdle() {
        ((DeviceListViewModel) owner).scanning.postValue(Boolean.FALSE);
    }
}
