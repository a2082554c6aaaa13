/*
 * Handles Android GATT callbacks for one connection owned by a GattConnectionManager and moves it
 * through connect, service discovery, notification setup, AT command responses and disconnect.
 * Each callback first calls isValidCallback, so events from a BluetoothGatt that has been replaced
 * do not touch the current session. All shared state lives in manager fields: connection flags,
 * retry counters, the write-busy flag, the AT response buffer and the detect fields; timed steps
 * are posted to manager.mainHandler. The required order is connect, a 250 ms delayed
 * discoverServices, the notify CCCD write, the AT CCCD write started from that write's callback,
 * then a delayed startDetect. Incoming notify data is forwarded to the owning MultiDeviceManager's
 * listener.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.dialog2.DeviceCallback;
import app.protocol.UploadDataFrame;
import app.sensor.ui.BleConstants;
import parser.AtResponseParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Keeps no state of its own. Every callback reads and writes fields of manager, which is also the
 * object isValidCallback checks the incoming gatt against.
 */
public final class GattCallback extends BluetoothGattCallback {
    public final GattConnectionManager manager;

    public GattCallback(GattConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (!GattConnectionManager.isValidCallback(manager, gatt)) return;

        if (newState == 2) { // BluetoothProfile.STATE_CONNECTED
            // A connected state with a non-zero status is still accepted as a connection and is
            // only logged.
            if (status != 0) {
                Log.w("BLEConnectionManager", "已连接但 status=" + status + ": " + manager.deviceAddress);
            }
            Log.d("BLEConnectionManager", "设备已连接: " + manager.deviceAddress);
            manager.connected = true;
            // connectionState is the reconnect counter used in the disconnect branch, so each
            // successful connection starts again with a budget of three retries.
            manager.connectionState = 0;
            // Cancels the connect timeout so it cannot fail a connection that has already come up.
            manager.mainHandler.removeCallbacks(manager.connectTimeoutTask);

            DeviceCallback callback = manager.listener;
            if (callback != null) {
                Log.d("MultiDeviceManager", "设备物理连接建立: " + (String) callback.address + "，开始发现服务...");
            }

            manager.retryAttempts = 0; // 连接成功，重置发现服务重试计数

            // 延迟 250ms 再 discoverServices，
            // 并拦截旧 gatt 可能晚到的回调
            manager.mainHandler.postDelayed(() -> {
                // The posted task captures this gatt. If the manager has switched to another gatt
                // or disconnected during the 250 ms wait, discovery is skipped without failing.
                if (manager.gatt != gatt || !manager.connected) {
                    Log.w("BLEConnectionManager", "⚠️ 延迟 discoverServices 触发时 gatt 已更换，静默取消: " + manager.deviceAddress);
                    return;
                }
                Log.d("BLEConnectionManager", "正在发现 GATT 服务: " + manager.deviceAddress);
                boolean ok = gatt.discoverServices();
                if (!ok) {
                    Log.e("BLEConnectionManager", "发现服务请求发送失败");
                    // A false return means the discovery request was never issued, so no
                    // onServicesDiscovered will arrive and the connection is failed at once.
                    manager.failConnection(1005);
                } else {
                    // 服务发现已启动，同步设置 10s 命令超时兜底，onServicesDiscovered 回调后取消
                    manager.scheduleCommandTimeout();
                }
            }, 250);

        } else if (newState == 0) { // BluetoothProfile.STATE_DISCONNECTED
            Log.d("BLEConnectionManager", "设备已断开: " + manager.deviceAddress + ", status=" + status);
            // occupancyPassed is read before it is reset because the retry and listener decisions
            // below depend on its value at disconnect time.
            boolean wasOccupied = manager.occupancyPassed;
            manager.connected = false;
            manager.occupancyPassed = false; // 断开连接时重置
            manager.discovering = false;     // 断开连接时重置
            manager.detectInProgress = false;
            manager.mainHandler.removeCallbacks(manager.connectTimeoutTask);
            manager.cancelCommandTimeout(); // 断开时取消命令超时
            manager.clearPendingTimeout();
            if (manager.stabilityCheckTask != null) {
                manager.mainHandler.removeCallbacks(manager.stabilityCheckTask);
                manager.stabilityCheckTask = null;
            }

            // 如果是因错误断开（status!=0）且非占用状态，允许重试 3 次
            if (status != 0 && !wasOccupied) {
                // Only these listed status values qualify for an automatic reconnect. Any other
                // error status falls through to the listener and fail(1004).
                boolean retryable = (status == 133) || (status == 257) || (status == 8) || (status == 62);
                if (retryable && manager.connectionState < 3 && manager.device != null) {
                    manager.connectionState++;
                    // 指数退避：2s * 2^(retry-1) + 1s，最多按 3 次退避
                    int backoffExp = Math.min(Math.max(1, manager.connectionState) - 1, 3);
                    long delayMs = (1L << backoffExp) * 2000L + 1000L;
                    Log.w("BLEConnectionManager", "GATT 连接失败 status=" + status + "，" + delayMs + "ms 后重试 (" + manager.connectionState + "/3): " + manager.deviceAddress);

                    // Tears the current connection down before the delayed connect() runs. The
                    // return below skips both the listener notification and resetConnection, so a
                    // retried failure is invisible to listeners.
                    manager.disconnectAndReset();
                    manager.mainHandler.postDelayed(() -> manager.connect(manager.device), delayMs);
                    return; // 等待重试结果
                }
            }

            // 回调监听者
            DeviceCallback callback = manager.listener;
            if (callback != null) {
                // Error disconnects without passed occupancy are reported as fail(1004). A clean
                // disconnect, or any disconnect after occupancy passed, removes the device from
                // its owner instead.
                if (status != 0 && !wasOccupied) {
                    callback.fail(1004);
                } else {
                    String address = (String) callback.address;
                    Log.d("MultiDeviceManager", "设备断开连接: " + address);
                    // The owner closes the device, drops it from devices, emits state 3 and then
                    // tells its listener, in that order.
                    MultiDeviceManager owner = (MultiDeviceManager) callback.owner;
                    owner.cancelTimeout(address);
                    owner.connections.remove(address);
                    owner.eventBus.onNext(new TimestampedRecord(address, 3));
                    BleCallback bleCallback = owner.listener;
                    if (bleCallback != null) {
                        bleCallback.onDisconnected(address);
                    }
                }
            }

            // 最终资源重置
            manager.resetConnection();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Calls the base implementation first; the stale-gatt check follows, so it runs even for
        // replaced connections.
        super.onDescriptorWrite(gatt, descriptor, status);

        if (!GattConnectionManager.isValidCallback(manager, gatt)) return;

        // CCCD 写操作已完成，释放 BLE 写忙锁
        manager.writeInFlight = false;

        // The descriptor's parent characteristic identifies which channel's CCCD write just
        // completed.
        UUID charUuid = descriptor.getCharacteristic().getUuid();
        if (status == 0) { // BluetoothGatt.GATT_SUCCESS
            Log.d("BLEConnectionManager", "Descriptor 写入成功: " + charUuid);
            // The AT channel is enabled only after the notify CCCD write completes, so the two
            // descriptor writes never overlap. It is skipped when the AT characteristic was not
            // found during discovery.
            if (charUuid.equals(BleConstants.NOTIFY_UUID) && manager.readCharacteristic != null) {
                // Notify CCCD 写入完成 → 启用 AT 通道通知
                Log.d("BLEConnectionManager", "Notify 通道 CCCD 已写入，尽力启用 AT 通道通知...");
                manager.enableNotification(gatt, manager.readCharacteristic);
            } else if (charUuid.equals(BleConstants.AT_UUID)) {
                Log.d("BLEConnectionManager", "AT 指令通道通知已启用");
            }
        } else {
            // Failures are only logged. A failed AT CCCD write is not retried.
            Log.e("BLEConnectionManager", "Descriptor 写入失败: " + charUuid + ", status=" + status);
            // Notify 通道启用失败时，仍尝试启用 AT 通道
            if (charUuid.equals(BleConstants.NOTIFY_UUID) && manager.readCharacteristic != null) {
                Log.w("BLEConnectionManager", "Notify CCCD 写入失败，仍尽力启用 AT 通道");
                // The AT channel is still enabled after a failed notify CCCD write, so AT setup
                // does not depend on notify setup succeeding.
                manager.enableNotification(gatt, manager.readCharacteristic);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (!GattConnectionManager.isValidCallback(manager, gatt)) return;

        // 写完成回调：释放忙锁（无论成功/失败都要释放，防止永久卡死）
        manager.writeInFlight = false;

        // The status is only logged; a failed write is neither retried nor reported to any
        // listener.
        if (status == 0) { // BluetoothGatt.GATT_SUCCESS
            Log.d("BLEConnectionManager", "数据写入成功 [" + manager.deviceAddress + "]");
        } else {
            Log.e("BLEConnectionManager", "数据写入失败 [" + manager.deviceAddress + "]: " + status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // 旧 gatt 的通知必须丢弃，避免混入当前会话
        if (!GattConnectionManager.isValidCallback(manager, gatt)) return;

        byte[] data = characteristic.getValue();
        // Null or empty notifications are ignored before any decoding.
        if (data == null || data.length == 0) return;

        String hex = GattConnectionManager.bytesToHex(data);
        // Decoded with the platform default charset and used only for the log line.
        String text = new String(data);
        Log.d("BLEConnectionManager", "RECV [" + characteristic.getUuid() + "]: " + hex + " | " + text.trim());

        // 处理 AT 指令响应（收集完整响应后再回调）
        if (characteristic.getUuid().equals(BleConstants.AT_UUID)) {
            String atResponse = new String(data);
            Log.d("BLEConnectionManager", "[AT响应] " + atResponse.trim());

            // AT bytes are buffered only while a command is waiting for its answer; bytes arriving
            // at other times are logged and then dropped.
            if (manager.busy.get()) {
                synchronized (manager) {
                    // A response can span several notifications, so chunks are appended. A first
                    // chunk with no marker leaves busy set, and the chunk that brings OK ends the
                    // command.
                    manager.pendingText += atResponse;
                    Log.v("BLEConnectionManager", "AT Buffer: " + manager.pendingText);

                    // 以完整指令响应（含 OK/FAIL/ERROR/BUSY）为结束标志
                    if (manager.pendingText.contains("OK") || manager.pendingText.contains("FAIL")
                            || manager.pendingText.contains("ERROR") || manager.pendingText.contains("BUSY")) {
                        // Clears busy and the command timeout under the manager lock, so a timeout
                        // cannot fire for a command that has already completed.
                        manager.busy.set(false);
                        if (manager.timeoutTask != null) {
                            manager.mainHandler.removeCallbacks(manager.timeoutTask);
                            manager.timeoutTask = null;
                        }
                        // statusText is used here only as a label for the log line.
                        String cmd = manager.lastCommand != null ? manager.lastCommand : "[AT]";
                        Log.d("BLEConnectionManager", cmd + " ===== 查询结果: " + manager.pendingText.trim() + " =====");
                        Log.d("BLEConnectionManager", "AT 响应结束");
                        // 清理状态并执行等待中的任务
                        Runnable pending = manager.retryTask;
                        if (pending != null) {
                            manager.retryTask = null;
                            manager.lastCommand = null;
                            // The queued task is posted to the main handler instead of being run
                            // inline, so it executes after this lock is released.
                            manager.mainHandler.post(pending);
                        }
                    }
                }
            } else {
                // 未在等待指令响应时收到的 AT 数据只记录，不缓存
                Log.d("BLEConnectionManager", "AT 响应 (非等待中): " + atResponse);
            }
        }

        // 处理 Notify 通道数据
        if (characteristic.getUuid().equals(BleConstants.NOTIFY_UUID)) {
            if (data.length != 0) {
                String ascii = new String(data, StandardCharsets.US_ASCII);
                // Checks the atomic flag first without taking the lock, then checks it again
                // inside sessionLock, so two notifications cannot both complete the same detect.
                if (manager.detecting.get()) {
                    synchronized (manager.sessionLock) {
                        if (manager.detecting.get()) {
                            ResponseParser assembler = manager.pendingCommand;
                            if (assembler != null) {
                                // append returns null until it has a complete response. The first
                                // non-null result is stored and ends the wait.
                                String response = assembler.feed(ascii);
                                if (response != null) {
                                    manager.receivedData = response;
                                    manager.detecting.set(false);
                                    // When detectInProgress is already false, for example after a
                                    // disconnect reset it, the response is stored but
                                    // onOccupancyResult is never called.
                                    if (manager.detectInProgress) {
                                        Runnable detectTimeout = manager.writeRetryTask;
                                        if (detectTimeout != null) {
                                            manager.mainHandler.removeCallbacks(detectTimeout);
                                            manager.writeRetryTask = null;
                                        }
                                        String sn = null;
                                        // 响应中包含 DT 帧时从中提取 SN
                                        if (manager.receivedData.contains("DT")) {
                                            UploadDataFrame frame = AtResponseParser.parseFrame(manager.receivedData);
                                            if (frame != null) {
                                                String serial = frame.serialNumber;
                                                if (serial != null) {
                                                    sn = serial.trim();
                                                    Log.d("BLEConnectionManager", "[占用+SN检测] 从响应提取 SN: " + sn);
                                                }
                                            }
                                        }
                                        Log.d("BLEConnectionManager", "[占用+SN检测] 收到响应，设备未占用");
                                        manager.detectInProgress = false;
                                        final String detectedSn = sn;
                                        // Copies sn into a final variable for the lambda and
                                        // finishes the detect on the main handler, outside
                                        // sessionLock.
                                        manager.mainHandler.post(() -> manager.onOccupancyResult(detectedSn));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Notify data is always forwarded to the listener, whatever the detect state,
            // including the bytes that completed the detect. cache.owner is the owner and
            // cache.address is the device address.
            DeviceCallback cache = manager.cache;
            if (cache != null) {
                MultiDeviceManager cd = cache.owner;
                String cAddr = cache.address;
                BleCallback cl = cd.listener;
                if (cl != null) {
                    cl.onDataReceived(cAddr, data);
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // 旧对象的发现服务回调必须丢弃，保护新的重试计数器与新实例
        if (!GattConnectionManager.isValidCallback(manager, gatt)) {
            // A stale discovery callback is only logged; the current connection keeps its own
            // timeout, retry counter and discovery.
            Log.w("BLEConnectionManager", "⚠️ 陈旧服务发现回调，忽略: " + manager.deviceAddress);
            return;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Cancels the 10 s timeout that was armed when discoverServices was started.
            manager.cancelCommandTimeout(); // 命令成功，取消兜底超时
            Log.d("BLEConnectionManager", "服务已发现");
            List<BluetoothGattService> services = gatt.getServices();
            // A null service list is treated as empty and goes down the same retry path.
            int serviceCount = (services != null) ? services.size() : 0;
            Log.d("BLEConnectionManager", "GATT 服务数量: " + serviceCount);

            if (serviceCount == 0) {
                GattConnectionManager.retryDiscoverServices(manager, "服务列表为空");
                return;
            }

            // 打印发现的服务及其特征值
            for (BluetoothGattService s : services) {
                Log.d("BLEConnectionManager", "Found Service: " + s.getUuid().toString());
                List<BluetoothGattCharacteristic> chars = s.getCharacteristics();
                for (BluetoothGattCharacteristic c : chars) {
                    Log.d("BLEConnectionManager", "  -> Characteristic: " + c.getUuid().toString() + " Properties: " + c.getProperties());
                }
            }
            // When the target service is missing, discovery is retried instead of the connection
            // failing at once.
            BluetoothGattService service = gatt.getService(BleConstants.SERVICE_UUID);
            if (service != null) {
                Log.d("BLEConnectionManager", "找到目标服务: " + BleConstants.SERVICE_UUID);
                manager.writeCharacteristic = service.getCharacteristic(BleConstants.WRITE_UUID);
                if (manager.writeCharacteristic == null) {
                    Log.e("BLEConnectionManager", "严重错误: 未找到写入特征值 " + BleConstants.WRITE_UUID);
                } else {
                    Log.d("BLEConnectionManager", "找到写入特征值");
                    // All writes through this characteristic use write-without-response.
                    manager.writeCharacteristic.setWriteType(android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }

                manager.notifyCharacteristic = service.getCharacteristic(BleConstants.NOTIFY_UUID);
                if (manager.notifyCharacteristic == null) {
                    Log.e("BLEConnectionManager", "严重错误: 未找到通知特征值 " + BleConstants.NOTIFY_UUID);
                } else {
                    Log.d("BLEConnectionManager", "找到通知特征值");
                }

                // The AT characteristic is optional. When it is missing, a warning is logged and
                // the AT CCCD step in onDescriptorWrite is skipped.
                manager.readCharacteristic = service.getCharacteristic(BleConstants.AT_UUID);
                if (manager.readCharacteristic == null) {
                    Log.w("BLEConnectionManager", "警告: 未找到 AT 指令特征值 " + BleConstants.AT_UUID);
                } else {
                    Log.d("BLEConnectionManager", "找到 AT 指令特征值");
                }

                // The write and notify characteristics are both required. The listener receives
                // fail(1006) before disconnect() is called.
                if (manager.writeCharacteristic == null || manager.notifyCharacteristic == null) {
                    Log.e("BLEConnectionManager", "关键特征值缺失，断开连接");
                    if (manager.listener != null) manager.listener.fail(1006);
                    manager.disconnect();
                    return;
                }

                // 服务发现完成，标记为已发现
                manager.discovering = true;

                // 请求 HIGH 连接优先级，改善通知链路稳定性和降低延迟
                try {
                    // Wrapped in try/catch so an exception from the priority request cannot abort
                    // setup. The result is only logged.
                    boolean ok = gatt.requestConnectionPriority(
                            android.bluetooth.BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    Log.d("BLEConnectionManager", "请求 HIGH 连接优先级: " + ok + " [" + manager.deviceAddress + "]");
                } catch (Exception e) {
                    Log.w("BLEConnectionManager", "requestConnectionPriority 调用失败: " + e.getMessage());
                }

                // 1. 启用 Notify 通道通知（AT 通道在 CCCD 写入回调中启用）
                if (manager.notifyCharacteristic != null) {
                    // Only the notify CCCD write starts here; the AT CCCD write follows in
                    // onDescriptorWrite.
                    manager.enableNotification(gatt, manager.notifyCharacteristic);
                }

                // 2. 等待设备稳定后再继续
                Log.d("BLEConnectionManager", ">>> 等待 3000ms 让设备稳定...");
                manager.scheduleStabilityCheck();
                manager.clearPendingTimeout();
                // Stored in manager.occupancyTimeoutTask and run 2500 ms later. It calls startDetect with
                // this gatt after the stability check has been scheduled and any pending timeout
                // cleared.
                manager.occupancyTimeoutTask = () -> manager.startDetect(gatt);
                manager.mainHandler.postDelayed(manager.occupancyTimeoutTask, 2500);
            } else {
                GattConnectionManager.retryDiscoverServices(manager, "未找到目标服务 " + BleConstants.SERVICE_UUID);
            }
        } else {
            Log.e("BLEConnectionManager", "服务发现失败: " + status);
            // 允许重试指定次数，耗尽后再放弃
            if (manager.retryAttempts < 3 && manager.gatt != null) {
                GattConnectionManager.retryDiscoverServices(manager, "服务发现 status=" + status);
            } else {
                manager.failConnection(1011);
            }
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Readings from a stale gatt are ignored, and only successful readings are logged.
        if (!GattConnectionManager.isValidCallback(manager, gatt)) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("BLEConnectionManager", "RSSI: " + rssi);
        }
    }
}
