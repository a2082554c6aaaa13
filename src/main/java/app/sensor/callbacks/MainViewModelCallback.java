/*
 * Handles results and errors from MainViewModel's sensor, connection and recovery pipelines, with
 * one instance for each mode. accept takes lists, maps, Throwables or a Boolean. With them it
 * merges stored sensor settings or live readings into a fresh copy of the deviceStates map,
 * reconnects saved devices and waits for them to become ready, chooses between acquisition and
 * discovery after history recovery, and reports failures through disconnectEvents. apply filters
 * stored sensors and caps them at the target device count, or builds point-loading tasks for each
 * sensor. The deviceStates map is always copied before publishing, but the SensorInfo values
 * inside are shared and changed in place.
 */
package app.sensor.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition.DaoHolder;
import app.acquisition.PointsBySensorCallable;
import app.acquisition2.DiscoveryPhaseManager;
import app.acquisition2.ModeStateException;
import app.acquisition2.SensorAddHandler;
import app.compare.DeviceRssiComparator;
import util.AtResponseParser;
import app.protocol.StreamCallbacks;
import app.sensor.ui.SensorNameUtils;
import app.tasks.DeviceReadyTask;
import ble.BleManager;
import ble.MultiDeviceManager;
import fragment.MultiTypeCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.core.Single;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The mode must suit the method that is called. accept handles modes 0, 2 to 5 and 7 to 11 and
 * treats any other mode as a Boolean result. apply handles mode 1 and treats any other mode as a
 * sensor list to load. A mismatched mode therefore casts the input to the wrong type.
 */
public final class MainViewModelCallback implements Consumer, Function {
    /**
     * Fixed at construction; selects the switch branch in accept or apply.
     */
    public final int mode;
    /**
     * Shared view model whose fields and methods every branch reads or changes; the branches keep
     * no state of their own.
     */
    public final MainViewModel viewModel;

    public MainViewModelCallback(MainViewModel viewModel, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    /**
     * Declares InterruptedException because mode 2 sleeps on the calling thread while it polls
     * device readiness, for up to 20 seconds.
     */
    @Override
    public final void accept(Object input) throws InterruptedException {
        boolean changed;
        int target;
        switch (this.mode) {
            case 0:
                List<Sensor> sensors = (List) input;
                MainViewModel viewModel = this.viewModel;
                // A null list returns at once; an empty list leaves changed false, so nothing is
                // published.
                if (sensors == null) {
                    viewModel.getClass();
                    return;
                }
                MutableLiveData dataLiveData = viewModel.deviceStates;
                Map<String, SensorInfo> current = (Map<String, SensorInfo>) dataLiveData.getValue();
                if (current == null) {
                    current = new HashMap<>();
                }
                // The copy gives deviceStates a new map instance to publish, but each SensorInfo
                // found below is the same object as in the old map and is changed in place.
                Map<String, SensorInfo> newMap = new HashMap<>(current);
                changed = false;
                for (Sensor sensor : sensors) {
                    SensorInfo info = newMap.get(sensor.getSensorId());
                    // Only sensors that already have an entry are updated; saved settings for
                    // sensors not yet shown are ignored here, because only mode 8 readings create
                    // entries.
                    if (info != null) {
                        info.customName = sensor.getWorkpieceName();
                        // The stored name replaces the address and default name only when
                        // SensorNameUtils accepts it as a MAC; otherwise the current address
                        // stays.
                        if (SensorNameUtils.isValidMac(sensor.getName())) {
                            String trimmedName = SensorNameUtils.trimOrEmpty(sensor.getName());
                            info.address = trimmedName;
                            info.defaultName = trimmedName;
                        }
                        info.upperBound = sensor.getUpperBound();
                        info.lowerBound = sensor.getLowerBound();
                        info.standardSize = sensor.getStandardSize();
                        // Recolours the last received sample against the new standard size and
                        // bounds, so a tolerance edit shows at once without waiting for a new
                        // reading.
                        info.statusColor = AtResponseParser.toStatusColor(AtResponseParser.evaluateTolerance(info.sampleValue, info.standardSize,
                            info.upperBound, info.lowerBound));
                        changed = true;
                    }
                }
                // Publishes via f and re-subscribes the sensor stream only when at least one known
                // sensor was updated.
                if (changed) {
                    dataLiveData.setValue(newMap);
                    viewModel.subscribeSensorStream();
                    return;
                }
                return;
            case 2:
                List<Sensor> sensors1 = (List) input;
                MainViewModel viewModel2 = this.viewModel;
                viewModel2.getClass();
                // Without saved devices there is nothing to reconnect.
                if (sensors1 == null || sensors1.isEmpty()) {
                    Log.d("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u6ca1\u6709\u5386\u53f2\u8bbe\u5907\uff0c\u8df3\u8fc7\u76f4\u8fde");
                    return;
                }
                BleManager bluetoothController = viewModel2.bluetoothController;
                BluetoothAdapter adapter = bluetoothController.bluetoothAdapter;
                if (adapter == null) {
                    Log.w("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u84dd\u7259\u9002\u914d\u5668\u4e0d\u53ef\u7528\uff0c\u8df3\u8fc7\u5386\u53f2\u76f4\u8fde");
                    return;
                }
                // Scanning is stopped and stale connections are released before any direct
                // connect, so the count checked in the loop starts after that cleanup.
                bluetoothController.stopScan();
                MultiDeviceManager multiDeviceManager = viewModel2.multiDeviceManager;
                multiDeviceManager.releaseStaleConnections();
                DiscoveryPhaseManager discoveryPhaseManager = viewModel2.discoveryPhaseManager;
                // Without a DiscoveryPhaseManager the target defaults to 4 devices.
                int expectedTotal = discoveryPhaseManager != null ? discoveryPhaseManager.targetDeviceCount : 4;
                ArrayList<String> connectedAddresses = new ArrayList<>();
                for (Sensor sensor1 : sensors1) {
                    // Checked before each sensor, so the remaining sensors are skipped as soon as
                    // countConnected reaches the target, e.g. 4 of 4.
                    if (multiDeviceManager.countConnected() >= expectedTotal) {
                        break;
                    }
                    String addr = null;
                    // The address is the trimmed MAC, or the sensor id when the MAC is null or
                    // blank; a null sensor gives a null address and is skipped.
                    if (sensor1 != null) {
                        String mac = sensor1.getMacAddress();
                        if (mac == null || mac.trim().isEmpty()) {
                            mac = sensor1.getSensorId();
                        }
                        addr = mac != null ? mac.trim() : null;
                    }
                    // Skips addresses that fail BluetoothAdapter's format check or that already
                    // have an entry in connections.
                    if (addr != null && BluetoothAdapter.checkBluetoothAddress(addr) &&
                        !multiDeviceManager.connections.containsKey(addr)) {
                        // Before connecting, the address is marked as connecting and removed from
                        // userDisconnected and occupiedDevices, so marks left by an earlier manual
                        // disconnect or occupied state do not carry over to this attempt.
                        viewModel2.reconnectManager.markConnecting(addr);
                        multiDeviceManager.userDisconnected.remove(addr);
                        viewModel2.occupiedDevices.remove(addr);
                        AndroidSchedulers.mainThread().scheduleDirect(new DeviceReadyTask(viewModel2, addr, sensor1, 5));
                        try {
                            // getRemoteDevice throws IllegalArgumentException on a bad address;
                            // the exception is caught and logged so one entry does not end the
                            // loop.
                            boolean connected = multiDeviceManager.connect(adapter.getRemoteDevice(addr));
                            Log.d("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u5386\u53f2\u8bbe\u5907\u76f4\u8fde " + addr + ": " + connected);
                            if (connected) {
                                connectedAddresses.add(addr);
                            }
                        } catch (IllegalArgumentException e) {
                            Log.w("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u5386\u53f2\u8bbe\u5907\u5730\u5740\u65e0\u6548: " + addr, e);
                        }
                    }
                }
                // Only addresses whose connect call returned true are waited on; if none did, the
                // method returns without waiting.
                if (connectedAddresses.isEmpty()) {
                    return;
                }
                // 最多等待 20 秒，直到每个仍在连接中的设备协议就绪
                long deadline = System.currentTimeMillis() + 20000L;
                // On each 300 ms pass, an address counts as settled when it is ready or no longer
                // in connections, so a dropped link does not hold up the wait. At the deadline the
                // method returns without error even if some devices are still not ready.
                while (System.currentTimeMillis() < deadline) {
                    boolean allReady = true;
                    for (String addr : connectedAddresses) {
                        if (!multiDeviceManager.isReady(addr) && multiDeviceManager.connections.containsKey(addr)) {
                            allReady = false;
                            break;
                        }
                    }
                    if (allReady) {
                        return;
                    }
                    Thread.sleep(300L);
                }
                return;
            case 3:
                List<Sensor> history = (List) input;
                MainViewModel viewModel3 = this.viewModel;
                // Recovery and scan flags are cleared before the counts and blocking state are
                // recomputed, so both see recovery as finished.
                viewModel3.recoveryStarted = false;
                viewModel3.scanRequested = false;
                viewModel3.reconnectManager.setRecovering(false);
                viewModel3.updateConnectedCount();
                viewModel3.updateBlockingState();
                DiscoveryPhaseManager dpm1 = viewModel3.discoveryPhaseManager;
                target = dpm1 != null ? dpm1.targetDeviceCount : 4;
                // A null history counts as 0.
                int historyCount = history != null ? history.size() : 0;
                ArrayList<String> connectedAddrs = viewModel3.multiDeviceManager.getReadyAddresses();
                Log.d("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u5386\u53f2\u6062\u590d\u5b8c\u6210\uff0c\u5386\u53f2\u8bbe\u5907 " + historyCount + "/" + target + "\uff0c\u534f\u8bae\u5c31\u7eea " + connectedAddrs.size());
                // With at least the target number of history records, no discovery runs. If all
                // devices are ready, acquisition starts and the reconnected toast is shown once,
                // guarded by started. If none are ready, the not-connected toast is shown. If some
                // are ready, a partial toast shows the counts, e.g. 2 and 4 for 2 of 4.
                if (historyCount >= target) {
                    if (connectedAddrs.size() >= target) {
                        viewModel3.startAcquisition(connectedAddrs);
                        if (!viewModel3.started) {
                            viewModel3.started = true;
                            viewModel3.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_reconnected_last_devices));
                        }
                    } else if (connectedAddrs.isEmpty()) {
                        viewModel3.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_last_devices_not_connected));
                    } else {
                        viewModel3.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_reconnected_partial, connectedAddrs.size(), target));
                    }
                    Log.d("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u5386\u53f2\u8bbe\u5907\u5df2\u6ee1\uff0c\u4e0d\u626b\u63cf\u65b0\u8bbe\u5907");
                    return;
                } else if (connectedAddrs.size() >= target) {
                    // With fewer history records than the target, acquisition still starts when
                    // enough devices are already ready, e.g. history 2, target 4, ready 4.
                    viewModel3.startAcquisition(connectedAddrs);
                    return;
                } else {
                    // Otherwise, e.g. history 2, target 4, ready 1, one discovery pass runs to
                    // fill the gap.
                    Log.d("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u5386\u53f2\u8bbe\u5907\u4e0d\u8db3\u76ee\u6807\u6570\u91cf\uff0c\u6267\u884c\u4e00\u6b21\u626b\u63cf\u8865\u9f50");
                    viewModel3.startDiscovery(false);
                    return;
                }
            case 4:
                Throwable err = (Throwable) input;
                MainViewModel viewModel4 = this.viewModel;
                viewModel4.getClass();
                // A failed recovery resets the same flags as a finished one, but skips
                // updateConnectedCount and always falls back to one discovery pass.
                Log.e("MainViewModel", ">>> [\u9996\u6b21\u8fdb\u5165] \u6062\u590d\u5386\u53f2\u8bbe\u5907\u5931\u8d25\uff0c\u6539\u4e3a\u6267\u884c\u4e00\u6b21\u626b\u63cf", err);
                viewModel4.recoveryStarted = false;
                viewModel4.scanRequested = false;
                viewModel4.reconnectManager.setRecovering(false);
                viewModel4.updateBlockingState();
                viewModel4.startDiscovery(false);
                return;
            case 5:
                List<Sensor> connectedSensors = (List) input;
                MainViewModel viewModel5 = this.viewModel;
                viewModel5.getClass();
                // Re-subscribes only for a non-empty list; null or empty is ignored.
                if (connectedSensors != null && !connectedSensors.isEmpty()) {
                    viewModel5.subscribeSensorStream();
                }
                return;
            case 7:
                Map statsMap = (Map) input;
                // The statistics map is passed on to sensorConfigs via f as received, without a
                // copy.
                this.viewModel.sensorConfigs.setValue(statsMap);
                Log.d("MainViewModel", "\u7edf\u8ba1\u6570\u636e\u5df2\u66f4\u65b0\uff0c\u4f20\u611f\u5668\u6570\u91cf: " + statsMap.size());
                return;
            case 8:
                Map<String, SensorData> dataMap = (Map) input;
                MainViewModel viewModel6 = this.viewModel;
                viewModel6.getClass();
                long startTime = System.currentTimeMillis();
                // Null or empty data returns before deviceStates is read, so nothing is published.
                if (dataMap == null || dataMap.isEmpty()) {
                    Log.w("MainViewModel", ">>> [\u6570\u636e\u6d41] \u6536\u5230\u7a7a\u6570\u636eMap");
                    return;
                }
                Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u6536\u5230\u6570\u636e\uff0c\u8bbe\u5907\u6570: " + dataMap.size());
                // The newest reading of each device is what StorageManager.saveAll stores.
                viewModel6.dataBuffer.latestData.putAll(dataMap);
                MutableLiveData stateLiveData = viewModel6.deviceStates;
                Map<String, SensorInfo> newMap1 = (Map<String, SensorInfo>) stateLiveData.getValue();
                if (newMap1 != null) {
                    // Same copy rule as mode 0: a new map, with the SensorInfo values still
                    // shared.
                    newMap1 = new HashMap<>(newMap1);
                } else {
                    newMap1 = new HashMap<>();
                }
                int updatedCount = 0;
                boolean hasChanged = false;
                for (Map.Entry<String, SensorData> entry : dataMap.entrySet()) {
                    String address = entry.getKey();
                    SensorData sensorData = entry.getValue();
                    Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u5904\u7406\u8bbe\u5907: " + address + ", \u6570\u503c: " + sensorData.getValue());
                    SensorInfo info = newMap1.get(address);
                    // A device with no entry gets a new SensorInfo, which is always written back
                    // even if its reading matches the defaults.
                    boolean isNewDevice = (info == null);
                    if (isNewDevice) {
                        info = new SensorInfo(address);
                        Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u521b\u5efa\u8bbe\u5907\u663e\u793a\u6570\u636e: " + address);
                    }
                    MultiDeviceManager multiDeviceManager1 = viewModel6.multiDeviceManager;
                    // A device counts as connected only when the link is up and the user has not
                    // disconnected it. Such a device becomes CONNECTED unless it is already
                    // CONNECTED or OCCUPIED, so an OCCUPIED mark survives new data.
                    boolean isActuallyConnected = multiDeviceManager1.isConnected(address) && !multiDeviceManager1.userDisconnected.contains(address);
                    if (isActuallyConnected && info.connectionState != ConnectionState.CONNECTED && info.connectionState != ConnectionState.OCCUPIED) {
                        // This state change is made on the shared SensorInfo, but it is published
                        // only when some entry's value or timestamp also changed.
                        info.connectionState = ConnectionState.CONNECTED;
                        Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u8bbe\u5907\u72b6\u6001\u66f4\u65b0\u4e3a\u5df2\u8fde\u63a5: " + address);
                    }
                    // Changes of 0.001 or less are ignored; e.g. 1.2345 to 1.2350 differs by
                    // 0.0005 and does not count, while 1.234 to 1.236 does.
                    boolean valueChanged = Math.abs(info.sampleValue - sensorData.getValue()) > 0.001;
                    // Formats the epoch milliseconds in the default time zone as HH:mm:ss.SSS,
                    // e.g. 14:03:07.250, using a new formatter for each reading.
                    String timeText = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date(sensorData.getTimestamp()));
                    boolean timestampChanged = !timeText.equals(info.lastTimeText);
                    if (isNewDevice || valueChanged || timestampChanged) {
                        info.sampleValue = sensorData.getValue();
                        info.lastTimeText = timeText;
                        info.displayAddress = sensorData.getMeasurementUnit();
                        info.deviceClass = sensorData.getRawValue();
                        // A non-blank device serial becomes the address and default name. It
                        // replaces the custom name only while that is still a default name, and
                        // the address is then removed from snSyncDevices.
                        if (SensorNameUtils.isNotBlank(sensorData.getDeviceSn())) {
                            String sn = sensorData.getDeviceSn();
                            info.address = sn;
                            info.defaultName = sn;
                            if (SensorNameUtils.isDefaultName(info.customName)) {
                                info.customName = sn;
                            }
                            viewModel6.snSyncDevices.remove(address);
                        }
                        // The colour is evaluated against the new value and the stored standard
                        // size and bounds.
                        info.statusColor = AtResponseParser.toStatusColor(AtResponseParser.evaluateTolerance(sensorData.getValue(), info.standardSize, info.upperBound, info.lowerBound));
                        newMap1.put(address, info);
                        updatedCount++;
                        hasChanged = true;
                        Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u2705 \u66f4\u65b0UI: " + address + " = " + sensorData.getValue());
                    } else {
                        Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u23ed\ufe0f \u8df3\u8fc7\u672a\u53d8\u5316\u6570\u636e: " + address);
                    }
                }
                if (hasChanged) {
                    // Publishes via g, not f as in mode 0, then recomputes the blocking state.
                    stateLiveData.postValue(newMap1);
                    viewModel6.updateBlockingState();
                    long elapsed = System.currentTimeMillis() - startTime;
                    Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] UI\u5df2\u66f4\u65b0\uff0c\u8bbe\u5907\u6570: " + newMap1.size() + ", \u66f4\u65b0\u6570: " + updatedCount + ", \u5904\u7406\u8017\u65f6: " + elapsed + "ms");
                    // Uses lastDataTime to limit re-subscription: with the last at 10000 ms, data
                    // at 12500 skips it, while data at 13000 re-subscribes and moves lastDataTime
                    // to 13000.
                    long nowUi = System.currentTimeMillis();
                    // 最多每 3 秒重新订阅一次
                    if (nowUi - viewModel6.lastDataTime >= 3000L) {
                        viewModel6.lastDataTime = nowUi;
                        viewModel6.subscribeSensorStream();
                        return;
                    }
                    return;
                }
                Log.d("MainViewModel", ">>> [\u6570\u636e\u6d41] \u65e0\u6570\u636e\u53d8\u5316\uff0c\u8df3\u8fc7UI\u66f4\u65b0");
                return;
            case 9:
                Throwable err1 = (Throwable) input;
                MainViewModel viewModel7 = this.viewModel;
                // Clears resetting and reports the failure, with the Throwable's message, through
                // disconnectEvents via f.
                viewModel7.resetting = false;
                Log.e("MainViewModel", "\u624b\u52a8\u91c7\u96c6\u7b49\u5f85\u534f\u8bae\u5c31\u7eea\u5931\u8d25", err1);
                viewModel7.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_collect_failed_with_reason, err1.getMessage()));
                return;
            case 10:
                Throwable err2 = (Throwable) input;
                MainViewModel viewModel8 = this.viewModel;
                viewModel8.getClass();
                Log.e("MainViewModel", ">>> [\u91cd\u7f6e\u8bbe\u5907] \u6e05\u7a7a\u6570\u636e\u5931\u8d25", err2);
                String failMsg = MainViewModel.getStringRes(R.string.toast_reset_failed_rescan);
                // Reports the reset failure via g and then refreshes the device list.
                viewModel8.disconnectEvents.postValue(failMsg);
                viewModel8.refreshDeviceList();
                return;
            case 11:
                Throwable err3 = (Throwable) input;
                MainViewModel viewModel9 = this.viewModel;
                viewModel9.getClass();
                Log.e("MainViewModel", "\u624b\u52a8\u91c7\u96c6\u5931\u8d25", err3);
                // A ModeStateException supplies its expected and actual mode for the message; any
                // other error gets the generic save-failed text.
                if (err3 instanceof ModeStateException) {
                    ModeStateException mse = (ModeStateException) err3;
                    viewModel9.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.manual_save_incomplete, mse.expectedMode, mse.actualMode));
                } else {
                    viewModel9.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_save_failed));
                }
                // resetting is cleared only after the message is sent, unlike mode 9, which clears
                // it first.
                viewModel9.resetting = false;
                return;
            default:
                // Unboxing makes a null input throw NullPointerException. On true, acquisition
                // starts only when at least one device is ready; false does nothing.
                Boolean isBound = (Boolean) input;
                MainViewModel viewModel10 = this.viewModel;
                viewModel10.getClass();
                if (isBound) {
                    ArrayList<String> boundAddrs = viewModel10.multiDeviceManager.getReadyAddresses();
                    if (!boundAddrs.isEmpty()) {
                        viewModel10.startAcquisition(boundAddrs);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Returns the capped sensor list in mode 1. Any other mode returns a Single.zip of per-sensor
     * tasks, or Single.just of an empty map when there is nothing to load.
     */
    @Override
    public final Object apply(Object input) {
        switch (this.mode) {
            case 1:
                List<Sensor> sensors = (List) input;
                this.viewModel.getClass();
                ArrayList<Sensor> valid = new ArrayList<>();
                // Uses the same address rule as accept mode 2; null or empty input returns an
                // empty list.
                if (sensors != null && !sensors.isEmpty()) {
                    for (Sensor s : sensors) {
                        String addr = null;
                        if (s != null) {
                            String mac = s.getMacAddress();
                            if (mac == null || mac.trim().isEmpty()) {
                                mac = s.getSensorId();
                            }
                            addr = mac != null ? mac.trim() : null;
                        }
                        // Sensors without a valid Bluetooth address are dropped, as are null
                        // entries.
                        if (addr != null && BluetoothAdapter.checkBluetoothAddress(addr)) {
                            valid.add(s);
                        }
                    }
                    // Sorting by DeviceRssiComparator mode 2 happens before the cap, so the sort
                    // order decides which sensors are kept.
                    Collections.sort(valid, new DeviceRssiComparator(2, this.viewModel));
                    DiscoveryPhaseManager dpmLine = this.viewModel.discoveryPhaseManager;
                    int expectedTotalLine = dpmLine != null ? dpmLine.targetDeviceCount : 4;
                    // Caps the list at the target count, e.g. 6 valid sensors with target 4 keeps
                    // the first 4; the subList is copied so the result does not view the sorted
                    // list.
                    if (valid.size() > expectedTotalLine) {
                        valid = new ArrayList<>(valid.subList(0, expectedTotalLine));
                    }
                }
                return valid;
            default:
                List<Sensor> sensorList = (List) input;
                DaoHolder repo = this.viewModel.dataRepository;
                // Stored sensors take priority; deviceStates is used only when the list is null or
                // empty.
                if (sensorList != null && !sensorList.isEmpty()) {
                    ArrayList tasks = new ArrayList<>();
                    for (Sensor sensor : sensorList) {
                        // Sensors with a null id get no task.
                        if (sensor.getSensorId() == null) {
                            continue;
                        }
                        repo.getClass();
                        // Each sensor's points are read by a PointsBySensorCallable for its id,
                        // paired with a MultiTypeCallback in mode 8 that holds that sensor.
                        Single pointsTask = Single.fromCallable(new PointsBySensorCallable(repo, sensor.getSensorId(), 0));
                        Single nameTask = pointsTask.map(new MultiTypeCallback(this.viewModel, 8, sensor));
                        tasks.add(nameTask);
                    }
                    // All tasks go into one b_2 with StreamCallbacks mode 21; the fallback below
                    // uses mode 20.
                    Single resultSingle = Single.zip(tasks, new StreamCallbacks(21));
                    return resultSingle;
                }
                Map<String, SensorInfo> sensorDataMap = (Map) this.viewModel.deviceStates.getValue();
                if (sensorDataMap != null && !sensorDataMap.isEmpty()) {
                    Log.d("MainViewModel", "\u6570\u636e\u5e93\u4e2d\u6ca1\u6709\u4f20\u611f\u5668\u914d\u7f6e\uff0c\u4f7f\u7528 sensorDataMap \u4f5c\u4e3a\u5907\u7528\uff0c\u8bbe\u5907\u6570: " + sensorDataMap.size());
                    ArrayList tasks = new ArrayList<>();
                    for (Map.Entry<String, SensorInfo> entry : sensorDataMap.entrySet()) {
                        String address = entry.getKey();
                        SensorInfo displayInfo = entry.getValue();
                        // Only CONNECTED entries are loaded. Each becomes a temporary Sensor
                        // carrying its default name, standard size and bounds, and is handled by
                        // SensorAddHandler instead of MultiTypeCallback.
                        if (displayInfo.connectionState == ConnectionState.CONNECTED) {
                            Sensor sensor = new Sensor(address, displayInfo.defaultName);
                            sensor.setStandardSize(displayInfo.standardSize);
                            sensor.setUpperBound(displayInfo.upperBound);
                            sensor.setLowerBound(displayInfo.lowerBound);
                            repo.getClass();
                            Single pointsTask = Single.fromCallable(new PointsBySensorCallable(repo, address, 0));
                            Single nameTask = pointsTask.map(new SensorAddHandler(sensor, this.viewModel, address));
                            tasks.add(nameTask);
                        }
                    }
                    // When no entry is CONNECTED, the result matches the empty fallback returned
                    // when deviceStates is null or empty.
                    if (tasks.isEmpty()) {
                        return Single.just(new HashMap<>());
                    }
                    return Single.zip(tasks, new StreamCallbacks(20));
                }
                return Single.just(new HashMap<>());
        }
    }
}
