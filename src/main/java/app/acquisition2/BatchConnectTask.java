/*
 * Runs one connection round for a list of discovered devices. It stops scanning and waits under
 * the registry lock, submits all connects, waits on the manager's connectLatch, then posts the
 * outcome to mainHandler as a ConnectResultTask.
 */
package app.acquisition2;

import android.util.Log;

import ble.MultiDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class BatchConnectTask implements Runnable {
    public final DiscoveryPhaseManager manager;
    public final String tag;
    public final List devices;
    public final int batchIndex;

    public BatchConnectTask(DiscoveryPhaseManager manager, String tag, List devices, int batchIndex) {
        this.manager = manager;
        this.tag = tag;
        this.devices = devices;
        this.batchIndex = batchIndex;
    }

    @Override
    public final void run() {
        MultiDeviceManager deviceRegistry = this.manager.deviceRegistry;
        // The registry monitor is held through the whole 1.5 s sleep, so any other code locking
        // the registry also waits out this settle period.
        synchronized (deviceRegistry) {
            Log.d("MultiDeviceManager", "批量连接前统一停扫与沉降");
            deviceRegistry.bluetoothProvider.stopScan();
            deviceRegistry.scanIdle = true;
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which the catch had cleared; the round still goes
                // on to submit connects.
                Thread.currentThread().interrupt();
                Log.w("MultiDeviceManager", "批量连接前沉降等待被中断");
            }
        }
        try {
            this.manager.submitConnects(this.tag, this.devices, this.manager.connectLatch);
        } finally {
            MultiDeviceManager registry = this.manager.deviceRegistry;
            synchronized (registry) {
                registry.scanIdle = false;
            }
        }
        try {
            // 30 s per device plus a 10 s margin
            long timeoutMs = this.devices.size() * 30000L + 10000L;
            // A timeout is only logged, and the result is still posted with mode 0; only an
            // interrupted wait posts mode 1.
            if (!this.manager.connectLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                Log.e("DiscoveryPhaseManager", ">>> [" + this.tag + "] 连接超时（" + timeoutMs + "ms）");
            }
            Log.d("DiscoveryPhaseManager", ">>> [" + this.tag + "] 本轮连接结束 (connected=" + this.manager.launchedCount + ", failed=" + this.manager.rejectedCount + ")");
            this.manager.mainHandler.post(new ConnectResultTask(this.manager, this.tag, this.batchIndex, 0));
        } catch (InterruptedException e) {
            Log.e("DiscoveryPhaseManager", ">>> [" + this.tag + "] 连接等待被中断", e);
            this.manager.mainHandler.post(new ConnectResultTask(this.manager, this.tag, this.batchIndex, 1));
        }

    }
}
