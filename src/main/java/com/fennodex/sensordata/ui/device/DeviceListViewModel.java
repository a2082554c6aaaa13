/*
 * Holds the device list state as LiveData and keeps a per-address cache of DeviceItem entries.
 * Connection changes reported by MultiDeviceManager through a DeviceConnectionListener update that
 * cache and republish the whole list, and scanning is stopped through BleManager when the view
 * model is cleared.
 */
package com.fennodex.sensordata.ui.device;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.acquisition2.DeviceConnectionListener;
import app.devices.BleCallbackPair;
import app.devices.DeviceItem;

import ble.BleCallback;
import ble.BleManager;
import ble.MultiDeviceManager;

import com.fennodex.sensordata.domain.model.ConnectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备列表的ViewModel
 * 负责管理设备列表、扫描状态和连接状态
 */
public class DeviceListViewModel extends AndroidViewModel {

    // 设备列表LiveData
    public final MutableLiveData<List<DeviceItem>> devices = new MutableLiveData<>(new ArrayList<>());
    // 扫描状态LiveData
    public final MutableLiveData<Boolean> scanning = new MutableLiveData<>(false);
    // 状态消息LiveData
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();

    public final BleManager bleRepository;
    public final MultiDeviceManager scanner;

    // 缓存设备信息
    public final ConcurrentHashMap<String, DeviceItem> devicesByAddress = new ConcurrentHashMap<>();

    /**
     * MultiDeviceManager has one listener and it is shared with the main screen: this screen's
     * listener is paired with the one it found, which gets it back when this view model is cleared.
     */
    public final BleCallback previousListener;
    public final BleCallback ownListener;

    /**
     * Assigning scanner.listener replaces whatever listener the MultiDeviceManager held, so
     * callbacks go to the most recently built view model.
     */
    public DeviceListViewModel(Application application, BleManager bleRepository,
                              MultiDeviceManager scanner) {
        super(application);
        this.bleRepository = bleRepository;
        this.scanner = scanner;

        // 设置设备连接监听器，用于处理连接状态变化
        previousListener = scanner.listener;
        scanner.listener = ownListener = new BleCallbackPair(previousListener, new DeviceConnectionListener(1, this));
    }

    /**
     * 更新设备连接状态
     */
    public static void updateConnectionState(DeviceListViewModel model, String address, ConnectionState state) {
        ConcurrentHashMap<String, DeviceItem> devicesByAddress = model.devicesByAddress;
        DeviceItem item = devicesByAddress.get(address);
        // Addresses not already in devicesByAddress are ignored; the item is changed in place and
        // a new ArrayList snapshot is posted, so observers get a fresh reference even though the
        // DeviceItem objects are shared.
        if (item != null) {
            item.connectionState = state;
            // 更新设备列表状态
            List<DeviceItem> deviceList = new ArrayList<>(devicesByAddress.values());
            model.devices.postValue(deviceList);
        }
    }

    @Override
    public final void onCleared() {
        // 清理资源
        bleRepository.stopScan();
        if (scanner.listener == ownListener) {
            scanner.listener = previousListener;
        }
    }
}
