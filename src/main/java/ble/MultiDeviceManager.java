/*
 * Keeps a pool of at most four GattConnectionManager instances keyed by device address, and opens,
 * releases, queries and sends text commands to them. connect reserves an entry before starting the
 * link and rolls it back if the start fails. disconnect, releaseFailedConnection and
 * releaseStaleConnections each remove an entry, cancel its pending timeout, reset it, publish a
 * TimestampedRecord on eventBus and notify listener. userDisconnected remembers addresses the
 * caller closed, so isUserDisconnected can tell them apart. sendCommand serialises writes per
 * device on its lock and then polls until a reply arrives or the timeout passes.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dialog2.DeviceCallback;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多设备 BLE 连接管理器
 *
 * 管理多个 GattConnectionManager 的连接池，提供：
 * 1. 设备连接/断开管理
 * 2. 并发连接数限制
 * 3. 连接状态查询
 * 4. 设备事件通知
 * 5. 协议命令收发
 */
public final class MultiDeviceManager {

    public final Context appContext;
    public final BleManager bluetoothProvider;
    /**
     * An entry exists from the moment connect starts, so the size counts devices still connecting
     * as well as ready ones.
     */
    public final ConcurrentHashMap<String, GattConnectionManager> connections;
    public final SingleThreadExecutorHolder commandQueue;
    public final Subject<TimestampedRecord> eventBus;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This class only adds to this set; ReconnectTask removes an address once it finds that device
     * connected again.
     */
    public final HashSet<String> userDisconnected = new HashSet<>();
    /** The same set under the name the main screen's event handler reads. */
    public final HashSet<String> manualDisconnects = userDisconnected;
    public BleCallback listener;
    /**
     * When false, connect blocks for 1500 ms after stopping the scan and before opening a
     * connection.
     */
    public volatile boolean scanIdle = false;
    /**
     * Holds Runnables posted to mainHandler per address; cancelTimeout drops both the map entry
     * and the posted callback, so a timeout cannot fire after the device was released.
     */
    public final ConcurrentHashMap<String, Runnable> pendingTimeouts = new ConcurrentHashMap<>();

    public final void cancelTimeout(String address) {
        Runnable task = (Runnable) pendingTimeouts.remove(address);
        // Does nothing when no timeout is registered for the address.
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
    }

    public final void cancelAllTimeouts() {
        // Iterates over a copy of the keys because cancelTimeout removes entries from the same
        // map.
        for (String address : new ArrayList<>(pendingTimeouts.keySet())) {
            cancelTimeout(address);
        }
    }

    public MultiDeviceManager(Context context, BleManager provider, SingleThreadExecutorHolder executorHolder) {
        this.appContext = context.getApplicationContext();
        this.bluetoothProvider = provider;
        this.commandQueue = executorHolder;
        this.connections = new ConcurrentHashMap<>();
        Subject<TimestampedRecord> base = PublishSubject.create();
        // Ensures eventBus is always serialized, wrapping the new PublishSubject.
        this.eventBus = base.toSerialized();
    }

    /**
     * Returns true only when ble.connect accepted the attempt; it returns false for a null device,
     * a full pool, an address already present or a start that failed.
     */
    public final boolean connect(BluetoothDevice device) {
        if (device == null) {
            Log.e("MultiDeviceManager", "设备为空");
            return false;
        }

        String address = device.getAddress();

        // The limit counts every entry, including ones still connecting, so four pending attempts
        // refuse a fifth device with 1004 even if none is ready. This check runs before the
        // duplicate check, so a repeat request at full capacity also gets 1004.
        if (connections.size() >= 4) {
            Log.w("MultiDeviceManager", "已达到最大连接数: 4" +
                    " (当前连接数: " + connections.size() + ", 已连接: " + countConnected() + ")");
            BleCallback cb = listener;
            if (cb != null) cb.onConnectionStateChanged(address, 1004);
            return false;
        }

        // An address already present is never reconnected: whether it is ready or still pending,
        // the call returns false and leaves the entry alone.
        if (connections.containsKey(address)) {
            GattConnectionManager existing = (GattConnectionManager) connections.get(address);
            if (existing != null && existing.isReady()) {
                Log.w("MultiDeviceManager", "设备已连接: " + address);
            } else {
                Log.d("MultiDeviceManager", "设备正在连接中，跳过重复连接: " + address);
            }
            return false;
        }

        Log.d("MultiDeviceManager", "发起连接前停止扫描...");
        bluetoothProvider.stopScan();

        // Blocks the calling thread for 1500 ms unless scanIdle is set; an interrupt restores the
        // flag and the connection attempt still goes ahead.
        if (!scanIdle) {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.w("MultiDeviceManager", "连接前扫描停稳等待被中断: " + address);
            }
        }

        GattConnectionManager ble = null;
        boolean full = false;
        // The entry is stored before the callbacks are attached and before connect is called, so
        // the slot is reserved while the attempt starts. The limit and the address are checked
        // again under the lock, since another connect may have taken them during the wait.
        synchronized (connections) {
            if (connections.size() >= 4) {
                full = true;
            } else if (!connections.containsKey(address)) {
                ble = new GattConnectionManager(appContext, commandQueue);
                connections.put(address, ble);
            }
        }
        if (ble == null) {
            Log.w("MultiDeviceManager", "连接槽位已被占用，跳过连接: " + address);
            if (full) {
                BleCallback cb = listener;
                if (cb != null) cb.onConnectionStateChanged(address, 1004);
            }
            return false;
        }
        ble.listener = new DeviceCallback(this, address, ble);
        ble.cache = ble.listener;

        boolean started = ble.connect(device);
        if (!started) {
            // The two-argument remove drops the entry only if it still maps to this instance,
            // leaving any replacement stored for the address alone.
            connections.remove(address, ble);
            cancelTimeout(address);
            ble.resetConnection();

            // Failure is reported twice, as a record with code 4 on the bus and as 1004 to the
            // listener, the same code used for a full pool.
            eventBus.onNext(new TimestampedRecord(address, 4));
            BleCallback cb = listener;
            if (cb != null) cb.onConnectionStateChanged(address, 1004);
            return false;
        }

        return true;
    }

    /**
     * Closes every connection, marks each address as user-disconnected, then blocks for 3000 ms.
     * Unlike disconnect, it publishes no event and does not call onDisconnected.
     */
    public final void disconnectAllAndSettle() {
        cancelAllTimeouts();
        for (String address : new ArrayList<>(connections.keySet())) {
            userDisconnected.add(address);
            GattConnectionManager ble = (GattConnectionManager) connections.remove(address);
            if (ble != null) {
                ble.disconnect();
                ble.resetConnection();
                Log.d("MultiDeviceManager", "强制关闭 GATT: " + address);
            }
        }
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.w("MultiDeviceManager", "disconnectAllAndSettle 沉降被中断");
        }
        Log.d("MultiDeviceManager", "disconnectAllAndSettle 完成，沉降 3000ms");
    }

    /**
     * The address is marked even when no connection exists, so later isUserDisconnected checks see
     * it. The event and onDisconnected are emitted only when an entry was actually removed.
     */
    public final void disconnect(String address) {
        userDisconnected.add(address);
        Log.d("MultiDeviceManager", "标记为用户主动断开: " + address);

        cancelTimeout(address);

        GattConnectionManager ble = (GattConnectionManager) connections.remove(address);
        if (ble != null) {
            ble.disconnect();
            ble.resetConnection();
            Log.d("MultiDeviceManager", "断开设备: " + address);

            TimestampedRecord event = new TimestampedRecord(address, 3);
            eventBus.onNext(event);
            BleCallback cb = listener;
            if (cb != null) cb.onDisconnected(address);
        }
    }

    public final boolean isUserDisconnected(String address) {
        return userDisconnected.contains(address);
    }

    /**
     * Counts only entries whose isReady is true, so devices still connecting are excluded even
     * though they count toward the limit of four.
     */
    public final int countConnected() {
        int count = 0;
        for (GattConnectionManager ble : (Collection<GattConnectionManager>) connections.values()) {
            if (ble != null && ble.isReady()) {
                count++;
            }
        }
        return count;
    }

    /** countConnected under the name the device list's connect button reads. */
    public final int getConnectedCount() {
        return countConnected();
    }

    /**
     * 获取当前已连接的设备地址列表
     */
    public final ArrayList getConnectedAddresses() {
        ArrayList list = new ArrayList();
        for (Object item : connections.keySet()) {
            String address = (String) item;
            GattConnectionManager ble = (GattConnectionManager) connections.get(address);
            if (ble != null && ble.isReady()) {
                list.add(address);
            }
        }
        return list;
    }

    /**
     * Every address in the pool, ready or still connecting.
     */
    public final ArrayList getKnownDevices() {
        return new ArrayList(connections.keySet());
    }

    /**
     * Stricter than getConnectedAddresses: an address is left out while its connection has
     * detectInProgress set.
     */
    public final ArrayList getReadyAddresses() {
        ArrayList list = new ArrayList();
        for (Object item : connections.keySet()) {
            String address = (String) item;
            if (isReady(address)) {
                list.add(address);
            }
        }
        return list;
    }

    /**
     * Ignores detectInProgress; isReady below also requires it to be false, matching the check in
     * sendCommand.
     */
    public final boolean isConnected(String address) {
        GattConnectionManager ble = (GattConnectionManager) connections.get(address);
        return ble != null && ble.isReady();
    }

    public final boolean isReady(String address) {
        GattConnectionManager ble = (GattConnectionManager) connections.get(address);
        return ble != null && ble.isReady() && !ble.detectInProgress;
    }

    /**
     * Drops local entries that report ready but whose address is missing from the system's list of
     * connected GATT devices, and keeps entries that are not ready. If the system list cannot be
     * read, whether from a missing permission or any other exception, nothing is released.
     */
    public final void releaseStaleConnections() {
        BluetoothManager bm = bluetoothProvider.bluetoothManager;
        if (bm == null) return;

        HashSet<String> systemAddresses = new HashSet<>();
        try {
            for (BluetoothDevice device : bm.getConnectedDevices(BluetoothProfile.GATT)) {
                if (device != null) {
                    systemAddresses.add(device.getAddress());
                }
            }
        } catch (SecurityException e) {
            Log.w("MultiDeviceManager", "清理陈旧连接失败：缺少蓝牙连接权限", e);
            return;
        } catch (Exception e) {
            Log.w("MultiDeviceManager", "清理陈旧连接失败：无法读取系统 GATT 状态", e);
            return;
        }

        for (String address : new ArrayList<>(connections.keySet())) {
            GattConnectionManager ble = (GattConnectionManager) connections.get(address);
            // Example: entries A and B are both ready and the system reports only A; B is removed,
            // reset without a disconnect call, and announced with code 3 and onDisconnected.
            if (ble == null || !ble.isReady() || systemAddresses.contains(address)) {
                continue;
            }

            Log.w("MultiDeviceManager", "发现陈旧 GATT 连接，释放本地槽位: " + address);
            cancelTimeout(address);
            connections.remove(address);
            ble.resetConnection();

            TimestampedRecord event = new TimestampedRecord(address, 3);
            eventBus.onNext(event);
            BleCallback cb = listener;
            if (cb != null) cb.onDisconnected(address);
        }
    }

    /**
     * Unlike disconnect, this sends the code-4 record and the listener call with errorCode even
     * when no entry existed, and it does not mark the address as user-disconnected.
     */
    public final void releaseFailedConnection(String address, int errorCode) {
        cancelTimeout(address);
        GattConnectionManager ble = (GattConnectionManager) connections.remove(address);
        if (ble != null) {
            ble.disconnect();
            ble.resetConnection();
            Log.w("MultiDeviceManager", "释放失败连接: " + address + ", errorCode=" + errorCode);
        }

        TimestampedRecord event = new TimestampedRecord(address, 4);
        eventBus.onNext(event);
        BleCallback cb = listener;
        if (cb != null) cb.onConnectionStateChanged(address, errorCode);
    }

    /**
     * Returns the reply text, or null when the device is absent or not ready, the write fails, the
     * wait is interrupted or no data arrives within timeout milliseconds.
     */
    public final String sendCommand(String address, String command, long timeout) {
        GattConnectionManager ble = (GattConnectionManager) connections.get(address);
        if (ble == null || !ble.isReady() || ble.detectInProgress) {
            Log.w("MultiDeviceManager", "设备协议未就绪: " + address);
            return null;
        }
        return sendCommandDirect(ble, command, timeout);
    }

    private String sendCommandDirect(GattConnectionManager ble, String command, long timeout) {
        // Checks readiness again because the state may have changed since the caller checked it;
        // the write characteristic and gatt handle must also be present.
        if (!ble.isReady() || ble.detectInProgress || ble.writeCharacteristic == null || ble.gatt == null) {
            Log.w("BLEConnectionManager", "设备协议未就绪或写入特征值不可用: " + ble.deviceAddress);
            return null;
        }

        // The trimmed text both forms fullCommand and selects the ResponseParser mode.
        String trimmed = command.trim();
        String fullCommand = trimmed + "\r\n";
        // Holding ble.lock for the whole exchange allows only one command per device at a time; a
        // second caller blocks until the first one returns.
        synchronized (ble.lock) {
            // 与上一条命令至少间隔 200ms
            long now = System.currentTimeMillis();
            long elapsed = now - ble.lastActivity;
            // Example: if the previous command was stamped 50 ms ago, this waits 150 ms. An
            // interrupt here returns null before anything is written.
            if (elapsed < 200L) {
                long wait = 200L - elapsed;
                Log.d("BLEConnectionManager", "等待 " + wait + "ms 后发送命令 [" + ble.deviceAddress + "]: " + command);
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            ble.lastActivity = System.currentTimeMillis();

            // The parser, reply buffer and detecting flag are reset together under sessionLock,
            // so other code holding that lock never sees them half reset.
            synchronized (ble.sessionLock) {
                ble.pendingCommand = new ResponseParser(trimmed);
                ble.receivedData = "";
                ble.detecting.set(true);
            }

            try {
                boolean ok;
                byte[] data = fullCommand.getBytes(StandardCharsets.US_ASCII);
                SingleThreadExecutorHolder bleExecutor = ble.executor;
                // With an executor, the write runs on its single thread while this thread blocks
                // on the future; any exception from the task or the wait counts as a failed write.
                if (bleExecutor != null) {
                    try {
                        Boolean result = (Boolean) bleExecutor.executor.submit(new WriteCommand(ble, data, trimmed)).get();
                        ok = Boolean.TRUE.equals(result);
                    } catch (Exception e) {
                        Log.e("BLEConnectionManager", "协议命令队列执行异常 [" + ble.deviceAddress + "]: " + e.getMessage());
                        ok = false;
                    }
                } else {
                    ok = ble.sendCommand(trimmed, data);
                }

                if (!ok) {
                    Log.e("BLEConnectionManager", "协议命令写入失败 [" + ble.deviceAddress + "]: " + command);
                    ble.detecting.set(false);
                    return null;
                }

                long started = System.currentTimeMillis();
                // Polls every 10 ms and stops when detecting is cleared outside this method or
                // after timeout ms. Data must be present to count as a reply, so a cleared flag
                // with an empty buffer still yields null.
                while (ble.detecting.get() && System.currentTimeMillis() - started < timeout) {
                    Thread.sleep(10L);
                }
                // Cleared on every exit path so detecting is never left set after this method
                // returns.
                ble.detecting.set(false);

                if (!ble.receivedData.isEmpty()) {
                    Log.d("BLEConnectionManager", "协议响应: " + ble.receivedData.trim());
                    return ble.receivedData;
                }
                Log.w("BLEConnectionManager", "协议命令响应超时: " + command +
                        " (耗时: " + (System.currentTimeMillis() - started) + "ms)");
                return null;
            } catch (InterruptedException e) {
                Log.e("BLEConnectionManager", "协议命令等待被中断", e);
                Thread.currentThread().interrupt();
                ble.detecting.set(false);
                return null;
            } catch (SecurityException e) {
                Log.e("BLEConnectionManager", "协议命令写入权限不足", e);
                ble.detecting.set(false);
                return null;
            }
        }
    }


    /** The main screen's names for isUserDisconnected, getConnectedAddresses, getReadyAddresses and disconnectAllAndSettle. */
    public final boolean isManualDisconnect(String address) {
        return isUserDisconnected(address);
    }

    public final ArrayList getConnectedDevices() {
        return getConnectedAddresses();
    }

    public final ArrayList getReadyDevices() {
        return getReadyAddresses();
    }

    /** getConnectedAddresses and getReadyAddresses under the names BatchAcquisition calls. */
    public final ArrayList getDeviceIds() {
        return getConnectedAddresses();
    }

    public final ArrayList getReadyDeviceIds() {
        return getReadyAddresses();
    }

    public final void disconnectAll() {
        disconnectAllAndSettle();
    }

    /** What MainViewModel.onCleared calls before it disconnects each device: no timeout is left pending. */
    public final void shutdown() {
        cancelAllTimeouts();
    }
}
