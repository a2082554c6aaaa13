/*
 * Runs when a scan timer fires. Modes 0 and 1, the batch and single discovery modes by their logs,
 * call onScanFinished only while phaseState.d() is still SCANNING, so a scan that already ended is
 * not finished twice. Any other mode first clears connectPhase and then applies the same check.
 */
package app.acquisition2;

import android.util.Log;

public final class DiscoveryTimeoutTask implements Runnable {
    public final int mode;
    public final DiscoveryPhaseManager manager;

    public DiscoveryTimeoutTask(DiscoveryPhaseManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        DiscoveryState scanning = DiscoveryState.SCANNING;
        long elapsedMs;
        switch (this.mode) {
            case 0:
                if (this.manager.phaseState.getValue() == scanning) {
                    // Logged in whole seconds by integer division, so 12700 ms shows as 12.
                    elapsedMs = System.currentTimeMillis() - this.manager.scanStartTime;
                    Log.d("DiscoveryPhaseManager", ">>> [批量发现模式] 扫描超时: " + elapsedMs / 1000L + "秒");
                    this.manager.onScanFinished();
                }
                break;
            case 1:
                if (this.manager.phaseState.getValue() == scanning) {
                    elapsedMs = System.currentTimeMillis() - this.manager.scanStartTime;
                    Log.d("DiscoveryPhaseManager", ">>> [单个发现模式] 扫描超时: " + elapsedMs / 1000L + "秒，发现 " + this.manager.foundDevices.size() + " 台设备，进行第二轮补充连接");
                    this.manager.onScanFinished();
                }
                break;
            default:
                this.manager.connectPhase = null;
                if (this.manager.phaseState.getValue() == scanning) {
                    this.manager.onScanFinished();
                }
        }
    }
}
