/*
 * Runs one of many deferred actions chosen by kind, casting target and payload to whatever types
 * that kind expects, so a type mismatch only shows up as a ClassCastException when run is called.
 * Kinds 0 and 7 are the per-command wrappers a SerialExecutor queues: each runs its command and
 * then, in a finally block, asks the executor for the next one, which keeps the queue moving even
 * when a command throws. The other kinds handle fragment transition and strict-mode results,
 * profile installation, table invalidation, BLE connection and query steps, discovery phase
 * changes and a sensor serial-number handshake. Any kind without a case of its own falls to the
 * default handshake branch.
 */
package app.dialog2;

import kotlin.jvm.internal.Intrinsics;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.core.content.res.ResourcesCompat;

import app.acquisition2.AcquisitionErrorLogger;
import app.acquisition2.AtQueryAcquisition;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DiscoveryPhaseManager;
import app.acquisition2.DiscoveryState;
import app.acquisition2.ParallelAtQuery;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import app.protocol.UploadDataFrame;
import app.sensor.callbacks.DeviceEventCallback;
import app.sensor.ui.SensorNameUtils;
import ble.GattCallback;
import ble.GattConnectionManager;
import ble.MultiDeviceManager;
import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainViewModel;
import androidx.room.InvalidationTracker;
import fragment.MultiTypeCallback;
import parser.AtResponseParser;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class Task implements Runnable {
    /**
     * Selects the branch in run; target and payload mean nothing apart from it.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    // Task queued by a serial executor: runs the command, then schedules the next one.
    public Task(SerialExecutor target, Runnable payload) {
        this.kind = 7;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Used for every kind other than 7, including the kind 0 wrappers built by SerialExecutor in
     * mode 0.
     */
    public Task(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SerialExecutor executor = (SerialExecutor) target;
                Runnable command = (Runnable) payload;
                executor.getClass();
                try {
                    command.run();
                } finally {
                    // In finally, so a throwing command still hands the executor its next queued
                    // wrapper while the exception propagates out of run.
                    executor.scheduleNext();
                }
                return;
            }
            case 1: {
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) payload);
                return;
            }
            case 4: {
                String tag = (String) target;
                Violation violation = (Violation) payload;
                FragmentStrictMode.Policy keyedRegistry = FragmentStrictMode.INSTANCE.getDefaultPolicy();
                Intrinsics.checkNotNullParameter(violation, "$violation");
                // Logs at error level and then rethrows the violation itself, so whatever thread
                // runs this task ends with that exception.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + tag, violation);
                throw violation;
            }

            case 6: {
                InvalidationTracker invalidationTracker = (InvalidationTracker) target;
                String[] tables = (String[]) payload;
                Intrinsics.checkNotNullParameter(invalidationTracker, "this$0");
                Intrinsics.checkNotNullParameter(tables, "$tables");
                // Observers receive a copy, not the caller's array.
                String[] tableNames = Arrays.copyOf(tables, tables.length);
                Intrinsics.checkNotNullParameter(tableNames, "tables");
                // Every observer is called while the observers lock is held, so a callback that
                // blocks delays any other code that synchronizes on it.
                invalidationTracker.notifyObserversByTableNames(tableNames);
                return;
            }
            case 7: {
                Runnable command = (Runnable) payload;
                SerialExecutor executor = (SerialExecutor) target;
                Intrinsics.checkNotNullParameter(command, "$command");
                Intrinsics.checkNotNullParameter(executor, "this$0");
                // Same run-then-advance order as kind 0, but both values are null-checked first;
                // scheduleNext runs even if the command throws.
                try {
                    command.run();
                } finally {
                    executor.scheduleNext();
                }
                return;
            }
            case 8: {
                ((GattConnectionManager) target).onOccupancyResult((String) payload);
                return;
            }
            case 9: {
                GattConnectionManager christ = (GattConnectionManager) target;
                BluetoothGatt christ2 = (BluetoothGatt) payload;
                // The timeout handle is cleared first because this is that timeout firing; the
                // fallback runs only if the link is up, occupancy hasn't passed and no stability
                // check is pending, so it never schedules a second one.
                christ.occupancyTimeoutTask = null;
                if (christ.connected && !christ.occupancyPassed && christ.stabilityCheckTask == null) {
                    Log.w("BLEConnectionManager", "协议就绪调度未触发，兜底启动 3s 稳定期: " + christ.deviceAddress);
                    if (christ2 != null) {
                        BluetoothGattCharacteristic dataChar = christ.readCharacteristic;
                        // Notification is enabled only when both the GATT object and the read
                        // characteristic exist; the stability check is scheduled either way.
                        if (dataChar != null) {
                            christ.enableNotification(christ2, dataChar);
                        }
                    }
                    christ.scheduleStabilityCheck();
                }
                return;
            }
            case 10: {
                GattCallback callback = (GattCallback) target;
                BluetoothGatt christ = (BluetoothGatt) payload;
                GattConnectionManager mgr = callback.manager;
                // Discovery starts only if the manager is still connected and this GATT object is
                // still its current one, so a late post for an older connection does nothing.
                if (mgr.connected && mgr.gatt == christ) {
                    try {
                        christ.discoverServices();
                        // A command timeout is armed right after discovery is requested.
                        mgr.scheduleCommandTimeout();
                        return;
                    } catch (SecurityException e) {
                        Log.e("BLEConnectionManager", "发现服务权限不足", e);
                        // A missing Bluetooth permission ends the attempt with failure code 1002
                        // instead of leaving it waiting.
                        mgr.failConnection(1002);
                        return;
                    }
                }
                return;
            }
            case 11: {
                AtQueryAcquisition accumulator = (AtQueryAcquisition) target;
                List<String> addresses = (List<String>) payload;
                // Nothing is sent once acquisition has stopped; running is rechecked per address,
                // so a stop during the loop skips the remaining addresses.
                if (accumulator.acquiring) {
                    long now = System.nanoTime();
                    long wallMs = System.currentTimeMillis();
                    accumulator.batchId = now;
                    accumulator.batchTimestamp = wallMs;
                    for (String address : addresses) {
                        if (!accumulator.acquiring) continue;
                        try {
                            // Each address gets its own query at the slow interval, with a
                            // MultiTypeCallback for replies and an AcquisitionErrorLogger for
                            // errors, both given the address.
                            accumulator.task.sendCommand(accumulator.slowIntervalMs, address).subscribe(new MultiTypeCallback(accumulator, 3, address), new AcquisitionErrorLogger(address, 0));
                        } catch (Exception e) {
                            // A synchronous failure for one address is logged and the loop moves
                            // on to the next.
                            Log.e("ATQueryAcquisition", "查询设备 " + address + " 失败", e);
                        }
                    }
                }
                return;
            }
            case 12: {
                DiscoveryPhaseManager host = (DiscoveryPhaseManager) target;
                DiscoveryState next = (DiscoveryState) payload;
                Log.d("DiscoveryPhaseManager", ">>> [阶段切换] " + host.phaseState.getValue() + " → " + next);
                // The phase state is set even when the view model already shows this phase; only
                // the view-model reaction below is deduplicated.
                host.phaseState.setValue(next);
                DeviceEventCallback cb = host.discoveryCallback;
                if (cb != null) {
                    Log.d("MainViewModel", ">>> [阶段变更] " + next + " (lastShownPhase=" + cb.viewModel.discoveryPhase + ")");
                    MainViewModel vm = cb.viewModel;
                    // A repeated phase stops here, so scannedDevices is cleared and blocking state
                    // recomputed only on a real change.
                    if (next == vm.discoveryPhase) {
                        Log.d("MainViewModel", ">>> [阶段变更] 跳过重复阶段: " + next);
                    } else {
                        vm.discoveryPhase = next;
                        if (vm.connectedCount.getValue() != null) {
                            ((Integer) cb.viewModel.connectedCount.getValue()).intValue();
                        }
                        if (next == DiscoveryState.SCANNING) {
                            // A new scan starts from an empty set of scanned addresses, which the
                            // CONNECTING pruning later checks against.
                            cb.viewModel.scannedDevices.clear();
                            Log.d("MainViewModel", ">>> [阻塞UI] 扫描阶段");
                        } else if (next == DiscoveryState.CONNECTING) {
                            MainViewModel vm2 = cb.viewModel;
                            // Pruning needs a requested scan and a non-empty map; it edits a copy
                            // so the live map is replaced in a single g call.
                            if (vm2.scanRequested) {
                                MutableLiveData deviceStates = vm2.deviceStates;
                                Map map = (Map) deviceStates.getValue();
                                if (map != null && !map.isEmpty()) {
                                    boolean removed = false;
                                    HashMap updated = new HashMap<>(map);
                                    Iterator iterator = updated.entrySet().iterator();
                                    // Drop cards of devices that are neither connected nor seen in this scan.
                                    while (iterator.hasNext()) {
                                        Map.Entry entry = (Map.Entry) iterator.next();
                                        String deviceAddress = (String) entry.getKey();
                                        MultiDeviceManager multi = vm2.multiDeviceManager;
                                        // A card survives if its address has a connection entry,
                                        // is connected or was scanned; with cards A (connected), B
                                        // (scanned) and C (neither), only C is removed, along with
                                        // its snSyncDevices entry.
                                        if (!multi.connections.containsKey(deviceAddress) && !multi.isConnected(deviceAddress) && !vm2.scannedDevices.contains(deviceAddress)) {
                                            iterator.remove();
                                            vm2.snSyncDevices.remove(deviceAddress);
                                            removed = true;
                                            Log.d("MainViewModel", ">>> [扫描裁剪] 移除本轮未扫到的设备卡片: " + deviceAddress);
                                        }
                                    }
                                    // The map is republished and blocking state recomputed only if
                                    // something was removed; updateBlockingState then runs once
                                    // more below.
                                    if (removed) {
                                        deviceStates.postValue(updated);
                                        vm2.updateBlockingState();
                                    }
                                }
                            }
                            Log.d("MainViewModel", ">>> [阻塞UI] 连接阶段");
                        } else if (next == DiscoveryState.COLLECTING) {
                            // Collection isn't started here; this only clears resetInProgress.
                            cb.viewModel.resetInProgress = false;
                            Log.d("MainViewModel", ">>> [COLLECTING] 等待设备就绪回调后启动采集");
                        } else if (next == DiscoveryState.IDLE) {
                            // Entering IDLE ends the reconnect manager's discovery pause.
                            cb.viewModel.reconnectManager.setPaused(false);
                        }
                        cb.viewModel.updateBlockingState();
                    }
                }
                return;
            }
            case 13: {
                ParallelAtQuery host = (ParallelAtQuery) target;
                String address = (String) payload;
                boolean localRunning = host.acquiring;
                // A stopped query sends nothing; a synchronous failure to queue the query is
                // logged and ends the task.
                if (localRunning && localRunning) {
                    try {
                        host.writer.sendCommand(host.slowIntervalMs, address).subscribe(new MultiTypeCallback(host, 6, address), new AcquisitionErrorLogger(address, 3));
                        return;
                    } catch (Exception e) {
                        Log.e("ParallelATQuery", "查询设备 " + address + " 失败", e);
                        return;
                    }
                }
                return;
            }
            case 14: {
                MainViewModel vm = (MainViewModel) target;
                BatchAcquisition coordinator = (BatchAcquisition) payload;
                MutableLiveData disconnectEvents = vm.disconnectEvents;
                try {
                    Log.d("MainViewModel", ">>> [手动保存] 后台线程开始执行");
                    // triggerManually runs on whatever thread runs this task; success or failure
                    // is reported as a string through disconnectEvents.
                    coordinator.triggerManually();
                    Log.d("MainViewModel", ">>> [手动保存] 后台线程执行完成");
                    disconnectEvents.postValue(MainViewModel.getStringRes(R.string.data_saved));
                } catch (Exception e) {
                    Log.e("MainViewModel", "手动保存失败", e);
                    // The failure text embeds the exception message, which may be null.
                    disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_save_failed_reason, new Object[]{e.getMessage()}));
                }
                return;
            }
            case 15: {
                BatchAcquisition coordinator = (BatchAcquisition) target;
                // Hands the address list straight to the batch coordinator.
                coordinator.acquireFromDevices((List<String>) payload);
                return;
            }
            default: {
                MainViewModel vm = (MainViewModel) target;
                List addresses = (List) payload;
                // Earlier results are cleared first, so after the loop pending holds only this
                // round's addresses.
                HashMap pending = vm.pendingDiscoveryMap;
                pending.clear();
                Iterator<String> iterator = addresses.iterator();
                while (iterator.hasNext()) {
                    String address = iterator.next();
                    MultiDeviceManager manager = vm.multiDeviceManager;
                    // Only addresses that are ready and marked for serial-number sync are
                    // handshaked; the rest get no entry.
                    if (manager.isReady(address) && vm.snSyncDevices.contains(address)) {
                        Sensor sensor = vm.sensorRepository.database.findSensorById(address);
                        if (sensor != null) {
                            String cachedName = MainViewModel.resolveSensorName(sensor);
                            // A stored sensor with a resolvable name skips the device command; the
                            // value stored is trimOrEmpty of sensor.name.
                            if (cachedName != null) {
                                String storedName = SensorNameUtils.trimOrEmpty(sensor.name);
                                pending.put(address, storedName);
                                Log.d("MainViewModel", ">>> [预采集握手] 跳过，使用库缓存 SN: " + address + " -> " + storedName);
                                continue;
                            }
                        }
                        try {
                            // Up to three attempts, with a growing pause between them.
                            String response = null;
                            for (int attempt = 1; attempt <= 3; attempt++) {
                                response = manager.sendCommand(address, "CMA:G-DATA", 5000L);
                                if (response != null && !response.isEmpty()) break;
                                if (attempt < 3) {
                                    Log.w("MainViewModel", ">>> [预采集握手] 重试 " + attempt + "/3: " + address);
                                    // Pauses are 80 ms after the first empty reply and 160 ms
                                    // after the second, none after the third; if each send waits
                                    // its full 5000 ms, one address can take about 15.24 s.
                                    Thread.sleep(attempt * 80L);
                                }
                            }
                            if (response != null && !response.isEmpty()) {
                                UploadDataFrame frame = AtResponseParser.parseFrame(response);
                                // An unparseable reply leaves no entry for this address.
                                if (frame == null) continue;
                                String serialNumber = SensorNameUtils.trimOrEmpty(frame.serialNumber);
                                // Blank serial numbers are not stored, so an address can lack an
                                // entry even after a reply.
                                if (SensorNameUtils.isNotBlank(serialNumber)) {
                                    pending.put(address, serialNumber);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is logged; an interrupt during the pause restores the
                            // interrupt flag and ends the loop, otherwise it continues with the
                            // next address.
                            Log.w("MainViewModel", ">>> [预采集握手] 失败: " + address, e);
                            if (e instanceof InterruptedException) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
