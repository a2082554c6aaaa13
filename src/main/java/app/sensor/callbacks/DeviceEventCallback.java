/*
 * Receives BLE link, discovery and data events for sensors and turns each one into MainViewModel
 * updates. These cover per-device connection states in deviceStates, connected counts, blocking
 * state, toast texts, SN sync, reconnects and starting or joining acquisition. It keeps no state
 * of its own: all bookkeeping lives in sets on the view model (occupiedDevices, snSyncDevices,
 * discoveredDevices, manualDisconnects), so the order in which callbacks arrive decides what each
 * one sees. Occupied devices are recovered when they reconnect or are found again. Manually
 * disconnected devices get no auto-reconnect and their incoming data is ignored.
 */
package app.sensor.callbacks;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.domain.model.DiscoveryMode;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.acquisition.SensorLookupCallable;
import app.acquisition.SensorRepository;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.acquisition2.DiscoveryState;
import parser.AtResponseParser;
import app.protocol.StreamCallbacks;
import app.protocol.UploadDataFrame;
import app.sensor.ui.SensorNameUtils;
import app.tasks.DeviceReadyTask;
import ble.BleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DeviceEventCallback implements BleCallback {

    public final MainViewModel viewModel;

    public DeviceEventCallback(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Puts the success, failure and total counts into one line; it reads no view-model state.
     */
    public static void logConnectionSummary(int success, int fail, int total) {
        String msg = String.format("设备连接: 成功 %d, 失败 %d, 总计 %d", success, fail, total);
        Log.d("MainViewModel", ">>> " + msg);
    }

    /**
     * Marks the device connected and refreshes counts, then decides whether it joins a running
     * measurement. A device in occupiedDevices is taken off both the occupied list and
     * manualDisconnects, so it can again be auto-reconnected and its data accepted. The toast
     * shows the last five characters of the id, so the id must be at least five characters long or
     * substring throws.
     */
    @Override
    public void onConnected(String sensorId) {
        MainViewModel vm = this.viewModel;
        vm.loadDeviceDetails(sensorId);
        if (vm.occupiedDevices.remove(sensorId)) {
            Log.d("MainViewModel", ">>> [占用恢复] 设备已释放，从占用列表移除: " + sensorId);
            String toastMsg = MainViewModel.getStringRes(R.string.toast_device_released_reconnected, sensorId.substring(sensorId.length() - 5));
            vm.disconnectEvents.postValue(toastMsg);
            vm.multiDeviceManager.manualDisconnects.remove(sensorId);
        }
        vm.updateConnectionState(sensorId, ConnectionState.CONNECTED);
        vm.updateConnectedCount();
        vm.updateBlockingState();
        // SensorTask mode 1 is scheduled on the main looper 500 ms later; it is posted before the
        // early returns below, so it is scheduled on every path.
        new Handler(Looper.getMainLooper()).postDelayed(new SensorTimeoutTask(vm, sensorId, 1), 500L);
        // While the first history recovery runs, a late-joining device waits for the shared
        // acquisition start instead of starting its own.
        if (vm.recoveryStarted) {
            Log.d("MainViewModel", ">>> [late-join] 首次历史恢复中，等待统一启动采集: " + sensorId);
            return;
        }
        // Only a recording session backed by a BatchAcquisition gets a late join; other
        // acquisition types and non-recording states end here.
        if (vm.measurementState.getValue() == RecordingState.RECORDING) {
            DataAcquisition acquisition = vm.acquisitionFactory.getCurrentAcquisition();
            if (acquisition instanceof BatchAcquisition) {
                // When batch acquisition has stopped (acquiring2 false), the whole acquisition is
                // restarted through DeviceCallable mode 1. Otherwise only this device joins
                // through DeviceCallable mode 2. Either way the observer is kept in
                // vm.disposables.
                if (!((BatchAcquisition) acquisition).acquiring) {
                    Log.d("MainViewModel", ">>> [late-join] 采集已停止，重新启动采集: " + sensorId);
                    Single restart = Single.fromCallable(new SensorTask(vm, sensorId, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    Disposable restartObserver = restart.subscribe(new MainViewModelCallback(vm, 12), new StreamCallbacks(26));
                    vm.disposables.add(restartObserver);
                    return;
                }
                Single join = Single.fromCallable(new SensorTask(vm, sensorId, 2)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                Disposable joinObserver = join.subscribe(new SensorLookupCallback(vm, sensorId, 7), new StreamCallbacks(27));
                vm.disposables.add(joinObserver);
            }
        }
    }

    /**
     * A dropped link is shown as CONNECTING rather than DISCONNECTED, and the connected count is
     * not refreshed on this path.
     */
    @Override
    public void onConnecting(String deviceId) {
        this.viewModel.updateConnectionState(deviceId, ConnectionState.CONNECTING);
        this.viewModel.updateBlockingState();
    }

    /**
     * Handled as an unexpected loss: it clears any pending SN sync, marks the device DISCONNECTED,
     * refreshes counts and blocking state, and starts a reconnect unless the disconnect was
     * requested manually.
     */
    @Override
    public void onDisconnected(String deviceId) {
        MainViewModel vm = this.viewModel;
        vm.snSyncDevices.remove(deviceId);
        vm.updateConnectionState(deviceId, ConnectionState.DISCONNECTED);
        vm.updateConnectedCount();
        vm.updateBlockingState();
        if (!vm.multiDeviceManager.isManualDisconnect(deviceId)) {
            Log.d("MainViewModel", ">>> [自动重连] 设备意外断开，启动重连: " + deviceId);
            MainViewModel.reconnectDevice(vm, deviceId);
        }
    }

    /**
     * Called once the protocol is ready on the listed devices. ids.size() may be below
     * discoveryPhaseManager.expectedCount, which only changes the toast text. The reset and scan
     * flags are cleared first. If measurement is paused, it stops after a notice and starts
     * neither acquisition nor SN requests.
     */
    public void onAllDevicesReady(ArrayList<String> ids) {
        int expected = this.viewModel.discoveryPhaseManager.targetDeviceCount;
        Log.d("MainViewModel", ">>> [所有设备就绪] 协议就绪: " + ids.size() + "/" + expected);
        this.viewModel.resetInProgress = false;
        this.viewModel.updateConnectedCount();
        this.viewModel.scanRequested = false;
        System.currentTimeMillis();
        this.viewModel.updateBlockingState();
        MainViewModel.logScanCancelled(this.viewModel);
        if (this.viewModel.measurementState.getValue() == RecordingState.PAUSED) {
            Log.d("MainViewModel", ">>> [所有设备就绪] 测量已暂停，不启动数据采集");
            this.viewModel.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_device_connected_collection_paused));
            this.viewModel.updateBlockingState();
            return;
        }
        MainViewModel vm = this.viewModel;
        // The start toast is shown only the first time; started stays true, so later calls skip
        // it. For example, 3 of 4 expected devices gives the partial-ready toast with 3 and 4,
        // while 4 of 4 gives the all-ready toast.
        if (!vm.started) {
            vm.started = true;
            if (ids.size() < expected) {
                this.viewModel.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_devices_ready_starting, ids.size(), expected));
            } else {
                this.viewModel.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_all_devices_ready_start));
            }
        }
        // Auto-reconnect through reconnectManager is switched off before acquisition starts.
        this.viewModel.reconnectManager.setPaused(false);
        // 已有 SN 的设备不再同步，其余未在同步中的设备请求 SN
        for (String id : ids) {
            Map<String, SensorInfo> states = vm.deviceStates.getValue();
            SensorInfo info;
            if (states != null) {
                info = states.get(id);
            } else {
                info = null;
            }
            Set<String> pending = vm.snSyncDevices;
            // A missing deviceStates map or a missing entry counts as having no address, so such a
            // device gets an SN request unless one is already pending.
            if (info != null && SensorNameUtils.isNotBlank(info.address)) {
                pending.remove(id);
                continue;
            }
            if (!pending.contains(id)) {
                vm.requestDeviceSn(id);
            }
        }
        // Acquisition starts for every ready id, including those still waiting for their SN.
        vm.startAcquisition(ids);
    }

    /**
     * Logs the discovery mode name with the found and total counts; elapsedMs is shown in whole
     * seconds, so 12500 ms prints 12.
     */
    public void onDiscoveryProgress(int discovered, int total, long elapsedMs) {
        MainViewModel vm = this.viewModel;
        String mode = vm.discoveryMode.getValue().equals(DiscoveryMode.SINGLE)
                ? MainViewModel.getStringRes(R.string.discovery_single_name)
                : MainViewModel.getStringRes(R.string.discovery_linked_name);
        Log.d("MainViewModel", ">>> " + String.format("[%s] 已发现 %d/%d 台设备 (耗时: %d 秒)",
                mode, discovered, total, elapsedMs / 1000));
        Integer connected = vm.connectedCount.getValue();
        if (connected != null) connected.intValue();
    }

    /**
     * Records every discovered address and then branches. An occupied device only has its
     * manual-disconnect mark cleared so it can be retried. A manually disconnected device is reset
     * to DISCONNECTED and gets no lookup or reconnect. Any other device is added or updated, and
     * its stored sensor record is looked up off the main thread.
     */
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        String id = device.getAddress();
        MainViewModel vm = this.viewModel;
        vm.discoveredDevices.add(id);

        if (vm.occupiedDevices.contains(id)) {
            Log.d("MainViewModel", ">>> [设备发现] 设备 " + id + " 曾被占用，清除断开标记以尝试重连");
            vm.multiDeviceManager.manualDisconnects.remove(id);
            return;
        } else if (vm.multiDeviceManager.manualDisconnects.contains(id)) {
            Map<String, SensorInfo> snapshot = vm.deviceStates.getValue();
            // Works on a copy, so the existing snapshot object is not modified in place.
            Map<String, SensorInfo> map = snapshot == null ? new HashMap<>() : new HashMap<>(snapshot);
            SensorInfo resetInfo = map.get(id);
            if (resetInfo == null) {
                resetInfo = new SensorInfo(id);
            }
            resetInfo.connectionState = ConnectionState.DISCONNECTED;
            MainViewModel.resetDeviceState(resetInfo);
            map.put(id, resetInfo);
            vm.deviceStates.postValue(map);
            return;
        }
        Map<String, SensorInfo> snapshot = vm.deviceStates.getValue();
        // Unlike the branch above, this path puts the entry into the existing snapshot map when
        // there is one.
        Map<String, SensorInfo> currentMap = snapshot != null ? snapshot : new HashMap<>();
        SensorInfo info = currentMap.get(id);
        boolean isNew = (info == null);
        if (isNew) info = new SensorInfo(id);
        if (isNew) {
            // The default name is the sensor_default_name string plus the last five address
            // characters; AA:BB:CC:DD:3C:4D gives the name followed by 3C:4D, and shorter ids are
            // used whole. The address starts as null, so onAllDevicesReady will request an SN for
            // this device.
            String sn = id.length() > 5 ? id.substring(id.length() - 5) : id;
            String defaultName = MainViewModel.getStringRes(R.string.sensor_default_name);
            info.defaultName = defaultName + sn;
            info.address = null;
        }
        // During scanning or a reset, every found device is forced back to CONNECTING; otherwise
        // an existing device keeps its state unless it is DISCONNECTED or FAILED.
        boolean force = vm.discoveryPhaseManager.phaseState.getValue() == DiscoveryState.SCANNING || vm.resetInProgress;
        if (!isNew && !force
                && info.connectionState != ConnectionState.DISCONNECTED
                && info.connectionState != ConnectionState.FAILED) {
            Log.d("MainViewModel", ">>> [设备发现] 设备已存在且状态为 " + info.connectionState + "，保持不变: " + id);
        } else {
            info.connectionState = ConnectionState.CONNECTING;
            Log.d("MainViewModel", ">>> [设备发现] " + (isNew ? "新增" : "更新") + "设备: " + id
                    + " (状态: 连接中" + (force ? ", 扫描/重置" : "") + ")");
        }
        currentMap.put(id, info);
        vm.deviceStates.postValue(currentMap);
        SensorRepository repository = vm.sensorRepository;
        // Looks up the stored sensor through SensorLookupCallable mode 1; the observer carries
        // SensorLookupCallback modes 4 and 5 and CleanupRunnable mode 2, and is kept in
        // vm.disposables.
        Maybe source = Maybe.fromCallable(new SensorLookupCallable(repository, id, 1));
        Scheduler backgroundScheduler = Schedulers.io();
        Objects.requireNonNull(backgroundScheduler, "scheduler is null");
        Maybe subscribed = source.subscribeOn(backgroundScheduler);
        Maybe observed = subscribed.observeOn(AndroidSchedulers.mainThread());
        Disposable observer = observed.subscribe(
                new SensorLookupCallback(vm, id, 4),
                new SensorLookupCallback(vm, id, 5),
                new CleanupRunnable(vm, id, 2)
        );
        vm.disposables.add(observer);
        vm.updateBlockingState();
    }

    /**
     * Only frames of at least five bytes, from a connected device that was not manually
     * disconnected, are parsed; anything else is dropped silently. Any exception during handling
     * is logged and swallowed.
     */
    @Override
    public void onDataReceived(String deviceId, byte[] data) {
        MainViewModel vm = this.viewModel;
        if ((data.length) >= 5 && vm.multiDeviceManager.isConnected(deviceId) && !vm.multiDeviceManager.manualDisconnects.contains(deviceId)) {
            try {
                UploadDataFrame frame = AtResponseParser.parseFrame(new String(data, java.nio.charset.StandardCharsets.US_ASCII));
                if (frame != null) {
                    double numeric = frame.parseValue();
                    long timestamp = System.currentTimeMillis();
                    // frame.valid is treated as a manual trigger on the device; a non-blank serial
                    // number in the frame also updates the device SN.
                    boolean manualEvent = frame.valid;
                    String sn = SensorNameUtils.trimOrEmpty(frame.serialNumber);
                    SensorData sensorData = new SensorData(deviceId, numeric, timestamp, frame.value.getBytes(), manualEvent);
                    sensorData.setMeasurementUnit(AtResponseParser.extractUnit(frame.value));
                    sensorData.setRawValue(frame.value);
                    if (SensorNameUtils.isNotBlank(sn)) {
                        sensorData.setDeviceSn(sn);
                        vm.updateDeviceSn(deviceId, sn);
                    }
                    Log.d("MainViewModel", ">>> [设备主动数据] " + deviceId + " = " + numeric + ", 设备手动=" + manualEvent);
                    vm.onSensorData(deviceId, sensorData);
                    // A manual-trigger reading is always handed to DeviceReadyTask mode 6. A
                    // normal reading is handed over only when neither recording nor resetting is
                    // active, because in those states the acquisition strategy stores it.
                    if (manualEvent) {
                        Schedulers.io().scheduleDirect(new DeviceReadyTask(vm, deviceId, sensorData, 6));
                    } else {
                        if (vm.measurementState.getValue() == RecordingState.RECORDING || vm.resetting) {
                            if (vm.resetting) {
                                Log.d("MainViewModel", ">>> [设备主动数据] 手动采集中，跳过DB保存（策略已处理）: " + deviceId);
                            } else {
                                Log.d("MainViewModel", ">>> [设备主动数据] 轮询模式中，跳过DB保存（策略已处理）: " + deviceId);
                            }
                        } else {
                            Schedulers.io().scheduleDirect(new DeviceReadyTask(vm, deviceId, sensorData, 6));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MainViewModel", "处理设备主动数据失败: " + deviceId, e);
            }
        }
    }

    /**
     * A non-blank message is taken as the SN obtained during the occupancy check and written
     * through updateDeviceSn.
     */
    @Override
    public void onMessage(String deviceId, String message) {
        if (message != null && SensorNameUtils.isNotBlank(message)) {
            Log.d("MainViewModel", ">>> [占用+SN] 占用检测阶段获取到 SN: " + deviceId + " -> " + message);
            this.viewModel.updateDeviceSn(deviceId, message);
        }
    }

    /**
     * Only codes other than 1010 and 1011 lead to an auto-reconnect, and only if the device was
     * not manually disconnected. An occupied device is removed from deviceBinder but keeps its
     * card, and joins occupiedDevices, which onConnected and onDeviceFound later use to recover
     * it.
     */
    @Override
    public void onConnectionStateChanged(String sensorId, int state) {
        MainViewModel vm = this.viewModel;
        // 1010: 设备被其他终端占用；1011: 握手超时
        if (state == 1010) {
            vm.updateConnectionState(sensorId, ConnectionState.OCCUPIED);
            vm.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_device_occupied_by_other));
            vm.deviceBinder.removeDevice(sensorId);
            Log.w("MainViewModel", ">>> [占用处理] 已从采集策略移除设备: " + sensorId);
            vm.occupiedDevices.add(sensorId);
            Log.w("MainViewModel", ">>> [占用处理] 已标记为占用设备: " + sensorId + "，卡片保留显示占用状态");
        } else if (state == 1011) {
            vm.updateConnectionState(sensorId, ConnectionState.FAILED);
            vm.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_handshake_timeout));
        } else {
            vm.updateConnectionState(sensorId, ConnectionState.FAILED);
            vm.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_connect_failed_with_id, sensorId));
            if (!vm.multiDeviceManager.manualDisconnects.contains(sensorId)) {
                Log.d("MainViewModel", ">>> [自动重连] 连接失败，启动重连: " + sensorId);
                MainViewModel.reconnectDevice(vm, sensorId);
            }
        }
    }
}
