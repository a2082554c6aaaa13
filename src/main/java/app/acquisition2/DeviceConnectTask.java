/*
 * Connects one device, optionally after a delay, and updates the manager's launchedCount and
 * rejectedCount. A refused connect, a readiness timeout and any exception each count as rejected
 * and add the address for retry, while readiness within timeoutMs counts as launched. The finally
 * block always counts down the shared latch, so BatchConnectTask's wait sees every device finish.
 */
package app.acquisition2;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.sensor.callbacks.DeviceEventCallback;

import java.util.concurrent.CountDownLatch;

public final class DeviceConnectTask implements Runnable {
    public final DiscoveryPhaseManager manager;
    public final long delayMs;
    public final String tag;
    public final String prefix;
    public final String address;
    public final BluetoothDevice device;
    public final int index;
    /**
     * Fixed at 30000 ms, the same per-device budget BatchConnectTask uses for its latch timeout.
     */
    public final int timeoutMs;
    public final CountDownLatch latch;

    public DeviceConnectTask(DiscoveryPhaseManager manager, long delayMs, String tag, String address, BluetoothDevice device, int index, CountDownLatch latch) {
        this.manager = manager;
        this.delayMs = delayMs;
        this.tag = tag;
        this.prefix = "";
        this.address = address;
        this.device = device;
        this.index = index;
        this.timeoutMs = 30000;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            // A zero or negative delay connects at once.
            if (this.delayMs > 0L) {
                Thread.sleep(this.delayMs);
            }

            Log.d("DiscoveryPhaseManager", ">>> [" + this.tag + "] " + this.prefix + "正在连接设备: " + this.address);
            if (!this.manager.deviceRegistry.connect(this.device)) {
                // Counters change under the manager's monitor, because tasks sharing one latch may
                // finish at the same time and ++ is not atomic.
                synchronized (this.manager) {
                    ++this.manager.rejectedCount;
                }

                this.manager.addRetryAddress(this.address);
                if (this.manager.discoveryCallback != null) {
                    DeviceEventCallback.logConnectionSummary(this.manager.launchedCount, this.manager.rejectedCount, this.index);
                }
            } else {
                // A true result from connect only means the attempt started; readiness is decided
                // by waitForConnection within timeoutMs.
                boolean ready = this.manager.waitForConnection(this.timeoutMs, this.address);
                synchronized (this.manager) {
                    if (ready) {
                        ++this.manager.launchedCount;
                        Log.d("DiscoveryPhaseManager", ">>> [" + this.tag + "] " + this.prefix + "设备协议就绪: " + this.address);
                    } else {
                        ++this.manager.rejectedCount;
                        this.manager.addRetryAddress(this.address);
                        Log.w("DiscoveryPhaseManager", ">>> [" + this.tag + "] " + this.prefix + "设备就绪超时: " + this.address);
                        // A timed-out device that still has a connection entry is released with
                        // code 1011, so it does not stay in connections.
                        if (this.manager.deviceRegistry.connections.containsKey(this.address)) {
                            this.manager.deviceRegistry.releaseFailedConnection(this.address, 1011);
                        }
                    }
                }

                if (this.manager.discoveryCallback != null) {
                    DeviceEventCallback.logConnectionSummary(this.manager.launchedCount, this.manager.rejectedCount, this.index);
                }
            }
        } catch (Exception e) {
            synchronized (this.manager) {
                ++this.manager.rejectedCount;
            }

            this.manager.addRetryAddress(this.address);
            Log.e("DiscoveryPhaseManager", ">>> [" + this.tag + "] " + this.prefix + "连接异常: " + this.address, e);
        } finally {
            this.latch.countDown();
        }
    }
}
