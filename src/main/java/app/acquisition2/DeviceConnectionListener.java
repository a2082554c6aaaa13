/*
 * Implements BleCallback for two kinds of caller, chosen by sensorType. With 0, meterId is a
 * ParallelNotifyAcquisition: connection events are only logged and received data is forwarded to
 * it. With any other value, meterId is a DeviceListViewModel whose connection state, status
 * message and device list are updated. Every callback casts meterId according to sensorType, so a
 * mismatched pair given to the constructor throws a ClassCastException.
 */
package app.acquisition2;

import android.util.Log;
import android.view.ViewGroup;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;

import app.broadcast.ColorResources;
import app.devices.DeviceItem;
import ble.BleCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class DeviceConnectionListener implements BleCallback {
    /**
     * Typed as Object because each sensorType expects a different class here; each method casts it
     * to match.
     */
    public final Object meterId;
    public final int sensorType;


    public DeviceConnectionListener(int sensorType, Object meterId) {
        this.sensorType = sensorType;
        this.meterId = meterId;
    }

    @Override
    public void onConnected(String deviceId) {
        switch (this.sensorType) {
            case 0:
                Log.d("ParallelNotifyAcquisition", "设备已连接: " + deviceId);
                return;
            default:
                DeviceListViewModel viewModel = (DeviceListViewModel) this.meterId;
                DeviceListViewModel.updateConnectionState(viewModel, deviceId, ConnectionState.CONNECTED);
                // The text comes from resources reached through SensorDataApplication.instance,
                // with the device id filled into the format string.
                viewModel.statusMessage.postValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_connected_with_id, deviceId));
                return;
        }
    }

    @Override
    public void onDisconnected(String deviceId) {
        switch (this.sensorType) {
            case 0:
                Log.d("ParallelNotifyAcquisition", "设备已断开: " + deviceId);
                return;
            default:
                DeviceListViewModel viewModel = (DeviceListViewModel) this.meterId;
                DeviceListViewModel.updateConnectionState(viewModel, deviceId, ConnectionState.DISCONNECTED);
                viewModel.statusMessage.postValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_disconnected_with_id, deviceId));
                return;
        }
    }

    @Override
    public void onConnectionStateChanged(String deviceId, int state) {
        switch (this.sensorType) {
            case 0:
                // For sensorType 0, every state change is logged as a connection failure together
                // with its code.
                Log.e("ParallelNotifyAcquisition", "设备连接失败: " + deviceId + ", 错误码: " + state);
                return;
            default:
                // 1010: the device is occupied by another connection
                if (state == 1010) {
                    DeviceListViewModel viewModel = (DeviceListViewModel) this.meterId;
                    DeviceListViewModel.updateConnectionState(viewModel, deviceId, ConnectionState.OCCUPIED);
                    viewModel.statusMessage.postValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_device_occupied_cannot_connect));
                    return;
                } else {
                    // Any code other than 1010 marks the device FAILED and shows a message that
                    // includes the id; the 1010 branch shows one without the id.
                    DeviceListViewModel viewModel = (DeviceListViewModel) this.meterId;
                    DeviceListViewModel.updateConnectionState(viewModel, deviceId, ConnectionState.FAILED);
                    viewModel.statusMessage.postValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_connect_failed_with_id, deviceId));
                    return;
                }
        }
    }

    @Override
    public void onConnecting(String deviceId) {
        switch (this.sensorType) {
            case 0:
                Log.d("ParallelNotifyAcquisition", "设备连接中: " + deviceId);
                return;
            default:
                // A connection attempt is shown in the list as CONNECTING; CONNECTED is set only
                // by onConnected.
                DeviceListViewModel.updateConnectionState((DeviceListViewModel) this.meterId, deviceId, ConnectionState.CONNECTING);
                return;
        }
    }

    @Override
    public void onDataReceived(String deviceId, byte[] data) {
        switch (this.sensorType) {
            case 0:
                ((ParallelNotifyAcquisition) this.meterId).onDataReceived(deviceId, data);
                return;
            default:
                DeviceListViewModel viewModel = (DeviceListViewModel) this.meterId;
                // Data from an address that is not in devicesByAddress is dropped without any
                // update.
                DeviceItem device = (DeviceItem) viewModel.devicesByAddress.get(deviceId);
                if (device != null) {
                    device.lastUpdate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                    // A new ArrayList copy is posted, so observers receive a new list object
                    // rather than the live values view of the map.
                    viewModel.devices.postValue(new ArrayList(viewModel.devicesByAddress.values()));
                    return;
                }
        }
    }
}
