/*
 * Manages one BLE GATT link. connect tears down any old gatt, starts a new session number, posts a
 * 10 s connect timeout and opens the link with gattCallback. runOccupancyCheck writes CMA:G-DATA,
 * and onOccupancyResult then either marks the link ready and schedules ready handling in
 * MultiDeviceManager, or disconnects the device and reports it as failed. sessionCounter and
 * activeSession let isValidCallback reject callbacks from a link that has since been reset,
 * because every reset advances the counter and zeroes the active session. Writes go through the
 * writeInFlight gate, which sendCommand and enableNotification set before each GATT write;
 * disconnectAndReset and resetConnection close the gatt and cancel pending main-thread tasks.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dialog2.DeviceCallback;
import app.sensor.ui.BleConstants;
import task.DeviceReadyTask;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GattConnectionManager {
    private static final String TAG = "BLEConnectionManager";
    private static final long COMMAND_TIMEOUT_MS = 10_000L;
    /**
     * sendCommand tries at most five times, and after each synchronous rejection it sleeps 35 ms ×
     * attempt, so five rejections add 35+70+105+140+175 = 525 ms of back-off on top of the gate
     * waits.
     */
    private static final int WRITE_MAX_ATTEMPTS = 5;
    /**
     * Longest wait, per attempt, for a set writeInFlight to clear. After this wait the write goes
     * ahead anyway and takes the gate for itself.
     */
    private static final long WRITE_INFLIGHT_TIMEOUT_MS = 400L;

    public final Context appContext;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public boolean connected = false;
    /**
     * Set only by onOccupancyResult when it gets a non-null serial number, and cleared by both
     * reset methods; isReady needs this and connected together.
     */
    public boolean occupancyPassed = false;
    public boolean discovering = false;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic readCharacteristic;
    public DeviceCallback cache;
    public final SingleThreadExecutorHolder executor;
    public DeviceCallback listener;

    /**
     * A session is live only when activeSession is non-zero and equals sessionCounter. connect
     * makes them equal, and each reset advances the counter and zeroes activeSession.
     */
    public volatile long sessionCounter = 0L;   // 当前最新会话
    public volatile long activeSession = 0L;    // 当前有效会话（0=无效）

    /**
     * Created once and reused, so that removeCallbacks can cancel it by identity before it is
     * posted again.
     */
    public final GattConnectionTask connectTimeoutTask;

    /**
     * Counts retryDiscoverServices rounds for the current link; the fourth call fails the
     * connection, and resetConnection sets the count back to zero.
     */
    public int retryAttempts = 0;

    public final AtomicBoolean busy = new AtomicBoolean(false);
    public String pendingText = "";
    public final GattConnectionTask commandTimeoutTask;
    public String lastCommand;

    /**
     * Set to true together with pendingCommand when the occupancy command is prepared; cleared
     * when that write fails.
     */
    public final AtomicBoolean detecting = new AtomicBoolean(false);
    public volatile String receivedData = "";
    /**
     * Parser for the command whose reply is awaited; it is replaced together with receivedData
     * under sessionLock.
     */
    public ResponseParser pendingCommand;

    // 写串行化门控：下一包写入必须等上一包 onCharacteristicWrite/Descriptor 回调确认
    public volatile boolean writeInFlight = false;

    public final Object lock = new Object();
    public final Handler mainHandler;
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Follow-up task posted 3 s after a successful occupancy write, kept so resetConnection can
     * remove it.
     */
    public OccupancyCheckTask writeRetryTask = null;

    public volatile boolean detectInProgress = false;  // 占用+SN 检测进行中
    // 占用检测超时 Task 引用，用于稳定期取消
    public Runnable occupancyTimeoutTask = null;

    public long lastActivity = 0L;

    public Runnable retryTask;
    public Runnable stabilityCheckTask;
    public Runnable timeoutTask;
    public final Object sessionLock = new Object();

    public String deviceAddress;

    public final GattCallback gattCallback;

    /**
     * Stores the application context instead of the given one. The timeout tasks are built here
     * once so that later removeCallbacks calls can match them.
     */
    public GattConnectionManager(Context context, SingleThreadExecutorHolder executor) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.connectTimeoutTask = new GattConnectionTask(this, 0);
        this.commandTimeoutTask = new GattConnectionTask(this, 1);

        this.gattCallback = new GattCallback(this);

        this.appContext = context.getApplicationContext();
        this.executor = executor;
    }

    /**
     * Returns true only when connectGatt gave back a gatt object. It returns false for a null
     * device or a SecurityException, and in the SecurityException case the listener also receives
     * onError(1002).
     */
    public final boolean connect(final BluetoothDevice device) {
        if (device == null) {
            Log.e(TAG, "设备为空");
            return false;
        }
        this.deviceAddress = device.getAddress();
        this.device = device;

        // Tearing the old link down first advances the session and nulls gatt, so late callbacks
        // from the old gatt fail isValidCallback.
        if (gatt != null) {
            disconnectAndReset();
        }

        // Example: if a prior reset left sessionCounter at 5, this makes it 6 and activeSession 6;
        // a later reset moves it to 7 with activeSession 0.
        sessionCounter++;
        activeSession = sessionCounter;

        DeviceCallback cb = listener;
        if (cb != null) {
            MultiDeviceManager deviceManager = (MultiDeviceManager) cb.deviceManager;
            // Announces the attempt through the device manager's event bus with status 1 and then
            // through onConnecting, before connectGatt is called.
            deviceManager.eventBus.onNext(new TimestampedRecord((String) cb.address, 1));
            BleCallback bleCallback = deviceManager.listener;
            if (bleCallback != null) bleCallback.onConnecting((String) cb.address);
        }

        try {
            // Removed before posting so only one connect timeout is ever pending; it is posted
            // before connectGatt so it also covers a connect that never calls back.
            mainHandler.removeCallbacks(connectTimeoutTask);
            mainHandler.postDelayed(connectTimeoutTask, 10_000L);

            gatt = device.connectGatt(
                    appContext,
                    false,
                    gattCallback,
                    BluetoothDevice.TRANSPORT_LE
            );

            return gatt != null;
        } catch (SecurityException e) {
            Log.e(TAG, "连接权限不足", e);
            mainHandler.removeCallbacks(connectTimeoutTask);
            DeviceCallback failedCallback = listener;
            if (failedCallback != null) failedCallback.onError(1002);
            return false;
        }
    }

    // 手动断开
    public final void disconnect() {
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (SecurityException e) {
                Log.e(TAG, "断开连接权限不足", e);
            }
        }
    }

    /**
     * Cancels the occupancy timeout first. While a stability task is still held the method returns
     * at once, so repeated calls never stack; in this class only resetConnection clears that
     * reference.
     */
    public final void scheduleStabilityCheck() {
        clearPendingTimeout();
        if (stabilityCheckTask != null) return;
        stabilityCheckTask = new GattConnectionTask(this, 3);

        // 固定 3s + 随机错开，避免多设备同时占用检测
        final long jitter = (long) (Math.random() * 500.0);
        Log.d(TAG, ">>> 3s 稳定期 + " + jitter + "ms 随机错开，避免多设备同时占用检测 [" + deviceAddress + "]");
        mainHandler.postDelayed(stabilityCheckTask, jitter + 3_000L);
    }

    /**
     * Fallback posted 2.5 s after discovery as occupancyTimeoutTask: if nothing has started the
     * stability period by then, it enables the AT channel and starts it.
     */
    public final void startDetect(BluetoothGatt currentGatt) {
        occupancyTimeoutTask = null;
        if (connected && !occupancyPassed && stabilityCheckTask == null) {
            Log.w(TAG, "协议就绪调度未触发，兜底启动 3s 稳定期: " + deviceAddress);
            if (currentGatt != null && readCharacteristic != null) enableNotification(currentGatt, readCharacteristic);
            scheduleStabilityCheck();
        }
    }

    // 每次 runOccupancyCheck 内部会把 detectInProgress 设回 true
    public final void runOccupancyCheck(final int attempt, final int totalAttempts) {
        Log.d(TAG, "[占用+SN检测] 发送 CMA:G-DATA (第" + (attempt + 1) + "/" + totalAttempts
                + "次)...");
        detectInProgress = true;

        // 守卫客户端未初始化
        final BluetoothGattCharacteristic writeChar = writeCharacteristic;
        final BluetoothGatt currentGatt = gatt;
        if (writeChar == null || currentGatt == null) {
            Log.w(TAG, "[占用+SN检测] writeCharacteristic 或 bluetoothGatt 不可用，跳过检测");
            detectInProgress = false;
            // A missing characteristic or gatt counts as a failed check; onOccupancyResult(null)
            // still does nothing if the link is no longer connected.
            onOccupancyResult(null);
            return;
        }

        // 连接断开后不发命令
        if (!connected) {
            Log.w(TAG, "[占用+SN检测] 设备未连接，跳过检测");
            // On this path no result is reported, and the check simply stops.
            detectInProgress = false;
            return;
        }

        final String CMA_CMD = "CMA:G-DATA";
        // 10 ASCII characters plus CR LF give a 12-byte payload.
        final byte[] CMA_BYTES = (CMA_CMD + "\r\n").getBytes(StandardCharsets.US_ASCII);
        // The parser, the empty reply buffer and the detecting flag are set together under
        // sessionLock before the write is issued.
        synchronized (sessionLock) {
            pendingCommand = new ResponseParser(CMA_CMD);
            receivedData = "";
            detecting.set(true);
        }

        boolean sent = false;
        try {
            // With an executor, the write runs as a WriteCommand on its single thread and this
            // thread blocks in get() until it finishes. Otherwise sendCommand runs on the caller's
            // thread and can sleep there.
            if (executor != null) {
                Boolean result = (Boolean) executor.executor.submit(new WriteCommand(this, CMA_BYTES, CMA_CMD)).get();
                sent = Boolean.TRUE.equals(result);
            } else {
                sent = sendCommand(CMA_CMD, CMA_BYTES);
            }
        } catch (Exception e) {
            Log.e(TAG, "[占用+SN检测] 命令发送异常", e);
        }
        if (!sent) {
            Log.e(TAG, "[占用+SN检测] 命令写入失败");
            detecting.set(false);
            // 写入失败触发重试
            if (attempt < totalAttempts - 1) {
                Log.w(TAG, "[占用+SN检测] 写入失败，1s 后重试...");
                mainHandler.postDelayed(new OccupancyCheckTask(this, attempt, totalAttempts, 0), 1000L);
            } else {
                detectInProgress = false;
                onOccupancyResult(null);
            }
            return;
        }
        // 写成功后 3s 延迟任务，记录引用以便 resetConnection 取消
        writeRetryTask = new OccupancyCheckTask(this, attempt, totalAttempts, 1);
        mainHandler.postDelayed(writeRetryTask, 3000L);
    }

    /**
     * Ignored entirely once the link is not connected. A null serial number means the check
     * failed: the device is removed from the manager's map and reported through
     * onConnectionFailed(addr, 1010).
     */
    public final void onOccupancyResult(String serialNumber) {
        if (!connected) return;

        // SN 非 null → 未占用，检测通过
        // null → 检测失败，断开并移除设备
        if (serialNumber != null) {
            Log.d(TAG, ">>> 占用检测通过，SN: ".concat(serialNumber));
            occupancyPassed = true;
            detectInProgress = false;
            DeviceCallback cb = listener;
            if (cb != null) {
                // An empty serial number still counts as a pass, but it is not passed on through
                // onSerialNumber.
                if (!serialNumber.isEmpty()) {
                    Log.d("MultiDeviceManager", "占用检测获取到 SN: " + (String) cb.address + " -> " + serialNumber);
                    BleCallback bleCallback = ((MultiDeviceManager) cb.deviceManager).listener;
                    if (bleCallback != null) bleCallback.onMessage((String) cb.address, serialNumber);
                }
                Log.d("MultiDeviceManager", "服务发现完成，设备就绪: " + (String) cb.address);
                final String addr = (String) cb.address;
                final GattConnectionManager mgr = (GattConnectionManager) cb.manager;

                MultiDeviceManager mDeviceManager = (MultiDeviceManager) cb.deviceManager;
                DeviceReadyTask readyTask = new DeviceReadyTask(cb, addr, mgr, 4);
                // The ready task is stored in pendingTimeouts under the address and then posted
                // with a 2 s delay.
                mDeviceManager.pendingTimeouts.put(addr, readyTask);
                mDeviceManager.mainHandler.postDelayed(readyTask, 2000L);
            }
        } else {
            Log.w(TAG, ">>> 占用检测失败，设备可能被占用");
            detectInProgress = false;

            DeviceCallback cb = listener;
            if (cb != null) {
                final String addr = (String) cb.address;
                MultiDeviceManager mDeviceManager = (MultiDeviceManager) cb.deviceManager;
                Log.w("MultiDeviceManager", "设备已被其他手机占用: " + addr);
                // The pending timeout is cancelled and the address added to userDisconnected
                // before the manager from the map is disconnected and reset.
                mDeviceManager.cancelTimeout(addr);
                mDeviceManager.userDisconnected.add(addr);
                GattConnectionManager mgr = (GattConnectionManager) mDeviceManager.connections.get(addr);
                if (mgr != null) {
                    mgr.disconnect();
                    mgr.resetConnection();
                }
                mDeviceManager.connections.remove(addr);
                mDeviceManager.eventBus.onNext(new TimestampedRecord(addr, 4));
                BleCallback bleCallback = mDeviceManager.listener;
                if (bleCallback != null) bleCallback.onConnectionStateChanged(addr, 1010);
            }
        }
    }

    /**
     * 是否已完全建立连接并完成占用检测
     */
    public final boolean isReady() {
        return connected && occupancyPassed;
    }

    /**
     * A false result from setCharacteristicNotification is only logged, and the CCCD write is
     * still attempted. The return value of writeDescriptor is not checked, so the gate stays set
     * until something clears it or sendCommand's 400 ms wait runs out.
     */
    public final void enableNotification(BluetoothGatt currentGatt, BluetoothGattCharacteristic characteristic) {
        try {
            boolean success = currentGatt.setCharacteristicNotification(characteristic, true);
            if (!success) {
                Log.w(TAG, "setCharacteristicNotification 返回 false: " + characteristic.getUuid());
            }

            if (characteristic.getUuid().equals(BleConstants.NOTIFY_CHARACTERISTIC_UUID)) {
                Log.d(TAG, "Notify 已注册，CCCD 写入在后台进行");
            }

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConstants.CCCD_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // 写描述符也是一次异步 GATT 操作，占住写门控
                writeInFlight = true;
                currentGatt.writeDescriptor(descriptor);
                Log.d(TAG, "通知已启用");
            } else if (characteristic.getUuid().equals(BleConstants.NOTIFY_CHARACTERISTIC_UUID)) {
                Log.w(TAG, "Notify 特征无 CCCD");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "启用通知权限不足", e);
        }
    }

    /**
     * Removes any pending instance first, so only one 10 s command timeout is ever queued.
     */
    public final void scheduleCommandTimeout() {
        cancelCommandTimeout();
        mainHandler.postDelayed(commandTimeoutTask, COMMAND_TIMEOUT_MS);
    }

    public final void cancelCommandTimeout() {
        mainHandler.removeCallbacks(commandTimeoutTask);
    }

    public final void clearPendingTimeout() {
        // The reference is set to null after removal so a second call does nothing.
        if (occupancyTimeoutTask != null) {
            mainHandler.removeCallbacks(occupancyTimeoutTask);
            occupancyTimeoutTask = null;
        }
    }

    /**
     * Static and acts on the given manager; it does nothing once the link has dropped. Example:
     * retryAttempts goes 0→1→2→3 over three calls, and the fourth call fails with 1005. Each
     * allowed round refreshes the cache and posts a mode-2 GattConnectionTask after 800 ms.
     */
    public static void retryDiscoverServices(GattConnectionManager manager, String reason) {
        if (!manager.connected || manager.gatt == null) return;
        if (manager.retryAttempts >= 3) {
            Log.e(TAG, reason + "，已达最大重试次数: " + manager.deviceAddress);
            manager.failConnection(1005);
            return;
        }
        manager.retryAttempts++;
        boolean refreshed = refreshDeviceCache(manager.gatt);
        Log.w(TAG, reason + "，刷新缓存=" + refreshed + "，重试 discoverServices (" + manager.retryAttempts + "/3): " + manager.deviceAddress);
        manager.mainHandler.postDelayed(new GattConnectionTask(manager, 2), 800L);
    }

    /**
     * Order: stop the command timeout, tell the listener, request disconnect, then resetConnection
     * closes the gatt and clears state.
     */
    public final void failConnection(int errorCode) {
        cancelCommandTimeout();
        DeviceCallback cb = listener;
        if (cb != null) cb.onError(errorCode);
        try {
            if (gatt != null) gatt.disconnect();
        } catch (SecurityException e) {
            Log.e(TAG, "握手失败断开权限不足", e);
        }
        resetConnection();
    }

    // 资源清理
    public final void disconnectAndReset() {
        // The session is invalidated before anything is closed, so callbacks fired while the gatt
        // shuts down are rejected.
        sessionCounter++;
        activeSession = 0L;
        mainHandler.removeCallbacks(connectTimeoutTask);
        cancelCommandTimeout();
        clearPendingTimeout();

        if (gatt != null) {
            boolean refreshed = refreshDeviceCache(gatt);
            Log.d(TAG, "重试前刷新 GATT 缓存: " + refreshed + ", device=" + deviceAddress);
            try {
                gatt.disconnect();
            } catch (SecurityException e) {
                Log.e(TAG, "重试前 disconnect 权限不足", e);
            }
            try {
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "关闭 GATT 重试前资源失败", e);
            }
            gatt = null;
        }

        connected = false;
        discovering = false;
        occupancyPassed = false;
        detectInProgress = false;
        writeInFlight = false;
    }

    /**
     * Closes without a disconnect call and clears everything tied to the link, including the
     * characteristics and the retry count, so the next connect starts fresh.
     */
    public final void resetConnection() {
        // 推进会话序号并将 activeSession 置 0，使旧连接的延迟 GATT 回调在
        // isValidCallback 中被丢弃。
        sessionCounter++;
        activeSession = 0L;

        if (gatt != null) {
            try {
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "关闭资源权限不足", e);
            }
            gatt = null;
        }
        connected = false;
        discovering = false;
        occupancyPassed = false;
        detectInProgress = false;
        writeInFlight = false;
        if (stabilityCheckTask != null) {
            mainHandler.removeCallbacks(stabilityCheckTask);
            stabilityCheckTask = null;
        }
        // 取消待执行的占用检测任务，防止对新会话污染
        if (writeRetryTask != null) {
            mainHandler.removeCallbacks(writeRetryTask);
            writeRetryTask = null;
        }
        cancelCommandTimeout();
        clearPendingTimeout();
        retryAttempts = 0;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        readCharacteristic = null;
    }

    /**
     * Calls a public no-argument method named refresh through reflection. It returns true only
     * when that call yields Boolean true; a missing method or any failure gives false.
     */
    public static boolean refreshDeviceCache(BluetoothGatt currentGatt) {
        if (currentGatt == null) return false;
        try {
            Object result = currentGatt.getClass().getMethod("refresh").invoke(currentGatt);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            Log.w(TAG, "refreshDeviceCache 反射调用失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false at once without a gatt or write characteristic. Each attempt waits up to 400
     * ms for the gate, polling every 10 ms. On Android 13 and later it writes through the
     * three-argument writeCharacteristic and retries on a non-success status; below that it writes without response and
     * retries only on a synchronous false. InterruptedException from the sleeps propagates to the
     * caller.
     */
    public final boolean sendCommand(final String commandLabel, final byte[] rawBytes) throws InterruptedException {
        if (gatt == null || writeCharacteristic == null) return false;

        final String hex = bytesToHex(rawBytes);
        for (int attempt = 1; attempt <= WRITE_MAX_ATTEMPTS; attempt++) {
            // 写串行化：上一包未确认（无 onCharacteristicWrite/Descriptor 回调）不下发下一包
            final long deadline = System.currentTimeMillis() + WRITE_INFLIGHT_TIMEOUT_MS;
            while (writeInFlight && System.currentTimeMillis() < deadline) {
                Thread.sleep(10L);
            }
            // The gate is taken before the write is issued, so a concurrent sender waits for it.
            writeInFlight = true;
            Log.d(TAG, "SEND [" + deviceAddress + "][" + writeCharacteristic.getUuid()
                    + "]: " + hex + " | " + commandLabel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int status = gatt.writeCharacteristic(writeCharacteristic, rawBytes, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                if (status == BluetoothStatusCodes.SUCCESS) return true;
                // GATT 同步拒绝时无回调，必须复位门控
                writeInFlight = false;
                Log.w(TAG, "协议写被拒绝(" + status + ")，重试 " + attempt + "/" + WRITE_MAX_ATTEMPTS + " [" + deviceAddress + "]: " + commandLabel);
                Thread.sleep(35L * attempt);
            } else {
                writeCharacteristic.setValue(rawBytes);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                boolean ok = gatt.writeCharacteristic(writeCharacteristic);
                if (ok) return true;
                // GATT 同步拒绝时无回调，必须复位门控
                writeInFlight = false;
                Log.w(TAG, "协议写被拒绝，重试 " + attempt + "/" + WRITE_MAX_ATTEMPTS + " [" + deviceAddress + "]: " + commandLabel);
                Thread.sleep(35L * attempt);
            }
        }
        return false;
    }

    /**
     * Example: {0x43, 0x0D} gives "43 0D". A null or empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /**
     * Checks run in order: address, gatt instance, then session. callbackGatt is dereferenced, so
     * it must be non-null. A null deviceAddress skips the address check. Example: counter 6 with
     * active 6 passes; after a reset, counter 7 with active 0 fails.
     */
    public static boolean isValidCallback(GattConnectionManager manager, BluetoothGatt callbackGatt) {
        // 校验设备地址一致性，防止陈旧回调
        if (manager.deviceAddress != null && !manager.deviceAddress.equals(callbackGatt.getDevice().getAddress())) {
            Log.w(TAG, "⚠️ 丢弃陈旧回调: 期望 " + manager.deviceAddress + "，实际 " + callbackGatt.getDevice().getAddress());
            return false;
        }
        // 校验 GATT 实例匹配
        if (callbackGatt != manager.gatt) {
            Log.w(TAG, "⚠️ 丢弃非当前 GATT 实例回调: " + manager.deviceAddress);
            return false;
        }
        // 校验会话有效性（resetConnection 将 activeSession 置 0，使旧会话回调失效）
        if (manager.activeSession == 0L || manager.activeSession != manager.sessionCounter) {
            Log.w(TAG, "⚠️ 丢弃过期 session 回调: " + manager.deviceAddress + " session=" + manager.sessionCounter + " active=" + manager.activeSession);
            return false;
        }
        return true;
    }
}
