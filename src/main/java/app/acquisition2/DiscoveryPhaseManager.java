/*
 * Runs the discovery phase of a BLE session: after a scan it connects up to targetDeviceCount
 * found devices on a two-thread pool with staggered starts, then counts which are ready.
 * onScanFinished snapshots the scan into scanResults, drops devices it no longer needs and calls
 * connectRound(0). connectRound trims the list to the free slots and hands the targets to an
 * AwaitTask on a new thread. evaluateReadiness then moves to COLLECTING, starts up to two more
 * rounds with unready and retried devices, or falls back to IDLE. State changes go through
 * postState on the main-thread handler, and reset clears all per-discovery state.
 */
package app.acquisition2;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dialog2.Task;
import app.sensor.callbacks.DeviceEventCallback;
import app.sensor.callbacks.RecordingState;

import androidx.lifecycle.MutableLiveData;

import ble.BleManager;
import ble.MultiDeviceManager;
import ble.NamedThreadFactory;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.DiscoveryMode;
import com.fennodex.sensordata.ui.main.MainViewModel;

import sorting.DeviceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Holds the state of one discovery attempt; reset must run between attempts, because
 * onScanFinished returns early while supplementScheduled is still set and the lists otherwise
 * carry over. The device and retry lists are copy-on-write, because the main thread, the connect
 * pool and the await thread read and change them at the same time.
 */
public final class DiscoveryPhaseManager {

    private static final String TAG = "DiscoveryPhaseManager";

    /** 当前发现模式 */
    public DiscoveryMode discoveryMode = DiscoveryMode.SINGLE;
    /** 最大连接数 */
    public int maxConnectionCount = 20;
    /** 发现阶段结束后的目标连接数 */
    public int targetDeviceCount = 4;
    /** 扫描超时（秒） */
    public int scanTimeoutSeconds = 20;
    public final HashMap<String, Integer> retryCounts = new HashMap<>();
    public final BleManager scanController;
    public final MultiDeviceManager deviceRegistry;
    public DeviceEventCallback discoveryCallback;
    /**
     * Gets onAllDevicesReady when evaluateReadiness enters collection; when null, the state is
     * still posted but the notification and the no-device handling are skipped.
     */
    public DeviceEventCallback uiCallback;

    /** 主线程 Handler */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 设备连接线程池 */
    public final ExecutorService connectExecutor;
    /** 发现阶段状态 */
    public final MutableLiveData<DiscoveryState> phaseState = new MutableLiveData<>(DiscoveryState.IDLE);
    /** 当前扫描到的设备列表 */
    public final List<BluetoothDevice> foundDevices = new CopyOnWriteArrayList<>();
    /** 本轮连接是否已经补充过一次连接 */
    public boolean supplementScheduled = false;
    /** 连接任务同步器 */
    public CountDownLatch connectLatch;
    /** 扫描开始时间，用于计算最短扫描时间 */
    public long scanStartTime = 0;
    /** 连接阶段调度任务 */
    public DiscoveryTimeoutTask connectPhase;
    /** 本轮已启动的连接任务数 */
    public int launchedCount = 0;
    /** 被线程池拒绝的连接任务数 */
    public int rejectedCount = 0;
    /** 连接失败的重试设备列表 */
    public final List<String> retryAddresses = new CopyOnWriteArrayList<>();
    /** 扫描结果设备列表（扫描完成时的设备快照） */
    public final List<BluetoothDevice> scanResults = new CopyOnWriteArrayList<>();
    /**
     * The names MainViewModel.startDiscovery reaches these by: the same scanner, registry,
     * handler and lists, and setPhase for postState.
     */
    public final BleManager bleManager;
    public final MultiDeviceManager deviceManager;
    public final Handler handler = mainHandler;
    public final HashMap<String, Integer> deviceInfo = retryCounts;
    public final List<String> connectQueue = retryAddresses;
    public final List<BluetoothDevice> connectedDevices = scanResults;

    /**
     * The latch built here is sized from the default target of 4; connectRound replaces it with
     * one sized to each round's real targets before any waiting starts.
     */
    public DiscoveryPhaseManager(BleManager scanController, MultiDeviceManager deviceRegistry) {
        this.scanController  = scanController;
        this.deviceRegistry  = deviceRegistry;
        this.bleManager = scanController;
        this.deviceManager = deviceRegistry;
        // Evaluates to 2, so at most two connection tasks run at once and further submissions
        // queue.
        int poolSize = Math.max(1, Math.min(2, 4));
        this.connectExecutor = Executors.newFixedThreadPool(
                poolSize, new NamedThreadFactory(1));
        this.connectLatch = new CountDownLatch(targetDeviceCount);
    }
    /** 提交连接任务（按序号递增的启动延迟） */
    public final void submitConnects(String modePrefix, List<BluetoothDevice> targets, CountDownLatch latch) {
        // Each task gets 1200 ms more start delay per position; for example, the third target (i =
        // 2) starts after 2400 ms. The round size is passed to every task.
        final int total = targets.size();
        for (int i = 0; i < targets.size(); i++) {
            final BluetoothDevice device = targets.get(i);
            final String address = device.getAddress();
            final long warmupDelay = i * CONNECT_WARMUP_MS;
            try {
                connectExecutor.execute(
                        new DeviceConnectTask(this, warmupDelay, modePrefix, address, device, total, latch));
            } catch (RejectedExecutionException e) {
                // 连接任务被线程池拒绝
                rejectedCount++;
                addRetryAddress(address);
                android.util.Log.e(TAG, ">>> [" + modePrefix + "] 连接任务被拒绝: " + address, e);
                // A rejected task still counts down the latch so the waiter does not wait for a
                // task that never ran, and its address is kept for a later round.
                latch.countDown();
            }
        }
    }

    /** 评估发现阶段结果 → 按需扩大连接列表补连，或进入采集 / 超时 */
    public final void evaluateReadiness(String modePrefix, int round) {
        ArrayList<String> readyAddresses = new ArrayList<>();
        // Prefers the post-scan snapshot, because foundDevices is trimmed and overwritten during
        // rounds; before a snapshot exists the live list is used.
        List<BluetoothDevice> devices = scanResults.isEmpty() ? foundDevices : scanResults;
        for (BluetoothDevice device : devices) {
            String addr = device.getAddress();
            if (deviceRegistry.isReady(addr)) readyAddresses.add(addr);
        }
        int readyCount = readyAddresses.size();

        android.util.Log.d(TAG, ">>> [" + modePrefix + "] 协议就绪 " + readyCount + "/" + targetDeviceCount);

        // For example, with a target of 4 and 4 ready devices, the phase goes straight to
        // COLLECTING with those addresses.
        if (readyCount >= targetDeviceCount) {
            postState(DiscoveryState.COLLECTING);
            if (uiCallback != null) uiCallback.onAllDevicesReady(readyAddresses);
            return;
        }

        // 未达标 — 补连（最多两轮）
        int nextRound = round + 1;
        // Only rounds 0 and 1 schedule another round, so at most two supplementary rounds (1 and
        // 2) follow the first.
        if (round < 2) {
            // 释放未就绪设备的现有连接，收集补连候选
            List<BluetoothDevice> candidates = new ArrayList<>();
            for (BluetoothDevice device : (scanResults.isEmpty() ? foundDevices : scanResults)) {
                String address = device.getAddress();
                if (deviceRegistry.isReady(address))
                    continue;
                if (deviceRegistry.userDisconnected.contains(address))
                    continue;
                // Unready devices that still hold a connection are released first; otherwise
                // shouldSkipDevice would skip them in the next round, because their address is
                // still in connections.
                if (deviceRegistry.connections.containsKey(address)) {
                    deviceRegistry.releaseFailedConnection(address, 1004);
                }
                candidates.add(device);
            }
            // 合并重试设备（确保不遗漏之前失败的设备）
            for (String retryAddr : retryAddresses) {
                boolean alreadyInCandidates = false;
                for (BluetoothDevice c : candidates) {
                    if (retryAddr.equals(c.getAddress())) {
                        alreadyInCandidates = true;
                        break;
                    }
                }
                if (!alreadyInCandidates && !deviceRegistry.isReady(retryAddr)) {
                    if (!deviceRegistry.userDisconnected.contains(retryAddr)) {
                        // 先在扫描快照中查找，再在当前设备列表中查找
                        BluetoothDevice match = null;
                        for (BluetoothDevice d : scanResults) {
                            if (retryAddr.equals(d.getAddress())) { match = d; break; }
                        }
                        if (match == null) {
                            for (BluetoothDevice d : foundDevices) {
                                if (retryAddr.equals(d.getAddress())) { match = d; break; }
                            }
                        }
                        if (match != null) candidates.add(match);
                    }
                }
            }
            if (!candidates.isEmpty()) {
                android.util.Log.w(TAG, ">>> [" + modePrefix + "] 未达目标台数，启动第 " + nextRound
                        + " 轮补连，待连 " + candidates.size() + " 台");
                // The next round reads foundDevices, so it is replaced with the candidates before
                // that round is queued.
                foundDevices.clear();
                foundDevices.addAll(candidates);
                java.util.Collections.sort(candidates, new DeviceComparator(1, this));
                // 重试补连
                final int finalRound = nextRound;
                // The next round runs on the connect pool, not on the caller's thread.
                connectExecutor.execute(new Runnable() {
                    @Override public void run() {
                        connectRound(finalRound);
                    }
                });
                return;
            }
        }

        // 补连无候选或已耗尽 — 采集（有部分就绪设备）或超时
        if (readyCount > 0) {
            android.util.Log.w(TAG, ">>> [" + modePrefix + "] 未达 " + targetDeviceCount
                    + " 台，但有 " + readyCount + " 台就绪，进入采集");
            postState(DiscoveryState.COLLECTING);
            if (uiCallback != null) uiCallback.onAllDevicesReady(readyAddresses);
        } else {
            android.util.Log.w(TAG, ">>> [" + modePrefix + "] 无设备就绪，不进入采集");
            // With nothing ready the phase returns to IDLE and, if a UI callback exists, the view
            // model's scan request is cleared and its blocking state refreshed.
            postState(DiscoveryState.IDLE);
            if (uiCallback != null) {
                MainViewModel vm = uiCallback.viewModel;
                int target = vm.discoveryPhaseManager.targetDeviceCount;
                String reason = readyAddresses.isEmpty()
                        ? MainViewModel.getStringRes(R.string.toast_no_devices_found)
                        : MainViewModel.getStringRes(R.string.toast_devices_ready_only, readyAddresses.size(), target);
                android.util.Log.w("MainViewModel", ">>> [发现超时] " + reason);
                vm.scanRequested = false;
                vm.updateBlockingState();
                if (readyAddresses.size() >= target) {
                    MainViewModel.scheduleNextScan(vm);
                } else {
                    android.util.Log.d("MainViewModel", ">>> [发现超时] 未达目标台数，跳过周期扫描调度");
                }
                vm.disconnectEvents.postValue(reason);
                // 测量已暂停时不启动数据采集
                if (vm.measurementState.getValue() == RecordingState.PAUSED) {
                    android.util.Log.d("MainViewModel", ">>> [发现超时] 测量已暂停，不启动数据采集");
                } else {
                    vm.reconnectManager.setPaused(false);
                }
            }
        }
    }

    /**
     * Skips addresses that already have an entry in connections or that the registry marks as
     * user-disconnected; connectRound uses it to filter its targets.
     */
    public final boolean shouldSkipDevice(String address) {
        if (deviceRegistry.connections.containsKey(address))
            return true;
        if (deviceRegistry.isUserDisconnected(address)) {
            android.util.Log.d(TAG, ">>> 设备 " + address + " 已被标记为不可连接（占用/用户断开），跳过");
            return true;
        }
        return false;
    }

    /**
     * Keeps retryAddresses free of duplicates with a linear scan.
     */
    public final void addRetryAddress(String address) {
        if (!retryAddresses.contains(address)) retryAddresses.add(address);
    }

    /** 调度进入连接阶段 */
    public final void scheduleConnectPhase() {
        // A non-null connectPhase means a connect phase is already pending; reset clears it so a
        // new discovery can schedule again.
        if (connectPhase != null) return; // 已调度
        // 最小扫描保持：先扫描，N ms 后进入连接阶段
        long elapsed = System.currentTimeMillis() - scanStartTime;
        // Holds the scan for at least 3000 ms from scanStartTime; for example, 1000 ms elapsed
        // gives a 2000 ms delay, and 5000 ms elapsed gives 0.
        long wait = Math.max(0, MIN_SCAN_HOLD_MS - elapsed);
        connectPhase = new DiscoveryTimeoutTask(this, 2);
        android.util.Log.d(TAG, ">>> 最短扫描持有 " + wait + "ms 后进入连接阶段");
        mainHandler.postDelayed(connectPhase, wait);
    }

    /** The scan found targetDeviceCount devices: the connect phase follows the minimum scan hold. */
    public final void onTargetCountReached() {
        scheduleConnectPhase();
    }

    /**
     * Updates are posted to the main-thread handler as a Task, so pool and await threads can
     * report changes, and each update runs later on the main looper.
     */
    public final void postState(DiscoveryState newState) {
        mainHandler.post(new Task(this, 12, newState));
    }

    /**
     * 连接一轮：在剩余连接槽位内连接设备，并在后台线程等待结果
     * round: 0 = 首轮, 1+ = 补连第N轮
     */
    public final void connectRound(int round) {
        String mode = discoveryMode == DiscoveryMode.SINGLE ? "单个发现模式" : "批量发现模式";
        int connected = deviceRegistry.getConnectedAddresses().size();
        // Free slots are counted against targetDeviceCount, not maxConnectionCount; for example, a
        // target of 4 with 1 connected leaves 3 slots.
        int slotsLeft = targetDeviceCount - connected;

        if (slotsLeft <= 0) {
            android.util.Log.w(TAG, ">>> [" + mode + "] 连接：已达到最大连接数 " + targetDeviceCount);
            evaluateReadiness(mode, round);
            return;
        }

        // 截断设备列表以匹配剩余连接槽位
        if (foundDevices.size() > slotsLeft) {
            android.util.Log.w(TAG, ">>> [" + mode + "] 连接列表截断 " + foundDevices.size()
                    + " -> " + slotsLeft + " (已连接: " + connected + ")");
            // Sorting before truncation decides which devices keep a slot: the tail of the sorted
            // list is dropped.
            Collections.sort(foundDevices, new DeviceComparator(1, this));
            while (foundDevices.size() > slotsLeft)
                foundDevices.remove(foundDevices.size() - 1);
        }

        android.util.Log.d(TAG, ">>> [" + mode + "] 开始并行连接 (补连轮次=" + round + ")");

        // ── 连接策略 ─────────────────────────────────────────────────────
        launchedCount = 0;
        rejectedCount = 0;

        List<BluetoothDevice> connectTargets = new ArrayList<>();
        for (BluetoothDevice device : foundDevices) {
            if (shouldSkipDevice(device.getAddress())) {
                android.util.Log.d(TAG, ">>> [" + mode + "] 跳过已在连接流程中的设备: " + device.getAddress());
                continue;
            }
            connectTargets.add(device);
        }
        Collections.sort(connectTargets, new DeviceComparator(1, this));
        // If every device is already connecting or blocked, the round ends by evaluating readiness
        // directly instead of starting a waiter.
        if (connectTargets.isEmpty()) {
            android.util.Log.d(TAG, ">>> [" + mode + "] 无待连接设备，评估是否可采集");
            evaluateReadiness(mode, round);
            return;
        }

        // A fresh latch sized to this round's actual target count is assigned before the await
        // thread starts.
        connectLatch = new CountDownLatch(connectTargets.size());
        // Waiting runs on its own thread rather than the pool, so blocking on the latch does not
        // take up one of the two connect threads.
        new Thread(new BatchConnectTask(this, mode, connectTargets, round), "DiscoveryConnectAwait").start();
    }

    /** 重置发现阶段，停止扫描和超时检测，清空所有内部状态 */
    public final void reset() {
        // Drops every pending main-thread post, including a scheduled connect phase and queued
        // state updates, before IDLE is posted.
        mainHandler.removeCallbacksAndMessages(null);
        scanController.stopScan();
        postState(DiscoveryState.IDLE);
        foundDevices.clear();
        supplementScheduled = false;
        connectPhase = null;
        retryCounts.clear();
        retryAddresses.clear();
        scanResults.clear();
    }

    /**
     * 扫描结束（超时或手动）→ 将所有已扫描设备加入连接队列
     */
    public final void onScanFinished() {
        // 防止重复调度
        if (supplementScheduled) {
            android.util.Log.d(TAG, ">>> 补充连接已执行，跳过重复调度");
            return;
        }
        if (supplementScheduled) return;
        supplementScheduled = true;

        scanController.stopScan();

        // 保存扫描结果快照（仅在尚未保存时）
        if (scanResults.isEmpty()) {
            scanResults.addAll(foundDevices);
        }

        // 计算扫描耗时
        long scanDuration = System.currentTimeMillis() - scanStartTime;
        String mode = discoveryMode == DiscoveryMode.SINGLE ? "单个发现模式" : "批量发现模式";
        android.util.Log.d(TAG, ">>> [" + mode + "] 扫描结束，发现 " + foundDevices.size()
                + " 台设备 (耗时: " + scanDuration / 1000 + "秒)");
        android.util.Log.d(TAG, ">>> [" + mode + "] 扫描耗时: " + scanDuration + "ms");

        // 移除不需要再连接的设备
        foundDevices.removeIf(new DeviceAddressFilter(this));
        // If nothing is left to connect, readiness is evaluated at round 0, which can still start
        // a supplementary round.
        if (foundDevices.isEmpty()) {
            int alreadyConnected = deviceRegistry.getConnectedAddresses().size();
            android.util.Log.d(TAG, ">>> [" + mode + "] 所有设备已连接 (" + alreadyConnected + " 台)");
            evaluateReadiness(mode, 0);
            return;
        }
        android.util.Log.d(TAG, ">>> [" + mode + "] 进行补充连接，剩余未连接设备: "
                + foundDevices.size() + " 台");

        // CONNECTING is posted before the round starts; connectRound may itself end in
        // evaluateReadiness if no slots remain.
        postState(DiscoveryState.CONNECTING);
        connectRound(0);
    }

    /**
     * Polls every 150 ms until the address is ready, its connection entry disappears, the timeout
     * passes or the thread is interrupted; a timeout of 0 waits without limit. On timeout a final
     * ready check decides the result, and an interrupt restores the flag and returns false.
     */
    public final boolean waitForConnection(long timeoutMs, String address) {
        long start = System.currentTimeMillis();
        while (true) {
            if (timeoutMs != 0 && System.currentTimeMillis() - start >= timeoutMs)
                return deviceRegistry.isReady(address);
            if (deviceRegistry.isReady(address)) {
                return true;
            }
            if (!deviceRegistry.connections.containsKey(address)) {
                return false;
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** 每个连接任务的启动间隔 */
    private static final long CONNECT_WARMUP_MS = 1200L;
    /** 最短扫描时间（无扫描结果也会等待） */
    private static final long MIN_SCAN_HOLD_MS = 3000L;


    public final void setPhase(DiscoveryState newState) {
        postState(newState);
    }
}
