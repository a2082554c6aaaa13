/*
 * Receives scan results for one of two discovery modes: 0 is single and any other value is batch,
 * and the two differ only in log text. New devices are added to foundDevices until
 * targetDeviceCount is reached, and each is reported to discoveryCallback. The result that reaches
 * the target while the phase is SCANNING calls onTargetCountReached. Scan errors are only logged.
 */
package app.acquisition2;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import ble.ScanListener;
import app.sensor.callbacks.DeviceEventCallback;

public final class ScanResultCallback implements ScanListener {
    public final int mode;
    public final DiscoveryPhaseManager manager;

    public ScanResultCallback(DiscoveryPhaseManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, int rssi) {
        DiscoveryState scanning = DiscoveryState.SCANNING;

        String address;
        long elapsedMs;
        StringBuilder message;
        DeviceEventCallback callback;
        switch (this.mode) {
            case 0:
                // Once the target is met, later results are ignored completely, including the RSSI
                // write below.
                if (!(this.manager.foundDevices.size() >= this.manager.targetDeviceCount)) {
                    address = device.getAddress();
                    // The latest RSSI is stored in retryCounts under the address for every
                    // accepted result, repeats included.
                    this.manager.retryCounts.put(address, rssi);
                    // Repeats are detected by contains on the BluetoothDevice object rather than
                    // on the address string; a repeat is only logged.
                    if (!this.manager.foundDevices.contains(device)) {
                        this.manager.foundDevices.add(device);
                        // Measured from scanStartTime: a device found at 1234500 after a start at
                        // 1230000 gives 4500 ms.
                        elapsedMs = System.currentTimeMillis() - this.manager.scanStartTime;
                        message = (new StringBuilder()).append(">>> [单个发现模式] ✅ 发现设备 ").append(this.manager.foundDevices.size()).append("/").append(this.manager.targetDeviceCount).append(": ").append(address).append(" (RSSI: ").append(rssi).append(", 耗时: ").append(elapsedMs);
                        Log.d("DiscoveryPhaseManager", message.append("ms)").toString());
                        callback = this.manager.discoveryCallback;
                        // Both callback calls happen only when discoveryCallback is set; progress
                        // is reported as found count, target and elapsed milliseconds.
                        if (callback != null) {
                            callback.onDiscoveryProgress(this.manager.foundDevices.size(), this.manager.targetDeviceCount, elapsedMs);
                            this.manager.discoveryCallback.onDeviceFound(device, rssi);
                        }

                        // Example: with a target of 3, the third new device makes the size 3 and
                        // triggers onTargetCountReached once, and a fourth result is then dropped
                        // by the size check above. The SCANNING check stops it from firing after
                        // the phase has moved on.
                        if (this.manager.foundDevices.size() >= this.manager.targetDeviceCount && this.manager.phaseState.getValue() == scanning) {
                            Log.d("DiscoveryPhaseManager", ">>> [单个发现模式] 已发现目标台数，最短扫描持有后再连接");
                            this.manager.onTargetCountReached();
                        }
                    } else {
                        Log.d("DiscoveryPhaseManager", ">>> [单个发现模式] ⚠️ 设备已在列表中: " + address + " (RSSI: " + rssi + ")");
                    }
                }
                break;
            default:
                // Batch mode repeats the single-mode steps exactly; only the log labels differ.
                if (!(this.manager.foundDevices.size() >= this.manager.targetDeviceCount)) {
                    address = device.getAddress();
                    this.manager.retryCounts.put(address, rssi);
                    if (!this.manager.foundDevices.contains(device)) {
                        this.manager.foundDevices.add(device);
                        elapsedMs = System.currentTimeMillis() - this.manager.scanStartTime;
                        message = (new StringBuilder())
                                .append(">>> [批量发现模式] ✅ 发现设备 ")
                                .append(this.manager.foundDevices.size())
                                .append("/")
                                .append(this.manager.targetDeviceCount)
                                .append(": ")
                                .append(address)
                                .append(" (RSSI: ")
                                .append(rssi)
                                .append(", 耗时: ")
                                .append(elapsedMs);
                        Log.d("DiscoveryPhaseManager", message.append("ms)").toString());
                        callback = this.manager.discoveryCallback;
                        if (callback != null) {
                            callback.onDiscoveryProgress(this.manager.foundDevices.size(), this.manager.targetDeviceCount, elapsedMs);
                            this.manager.discoveryCallback.onDeviceFound(device, rssi);
                        }

                        if (this.manager.foundDevices.size() >= this.manager.targetDeviceCount && this.manager.phaseState.getValue() == scanning) {
                            Log.d("DiscoveryPhaseManager", ">>> [批量发现模式] 已发现目标设备数，最短扫描持有后再连接");
                            this.manager.onTargetCountReached();
                        }
                    } else {
                        Log.d("DiscoveryPhaseManager", ">>> [批量发现模式] ⚠️ 设备已在列表中: " + address + " (RSSI: " + rssi + ")");
                    }
                }
        }
    }

    @Override
    public final void onScanError(int errorCode) {
        switch (this.mode) {
            case 0:
                Log.e("DiscoveryPhaseManager", ">>> [单个发现模式] 扫描失败: " + errorCode);
                break;
            default:
                Log.e("DiscoveryPhaseManager", ">>> [批量发现模式] 扫描失败: " + errorCode);
        }
    }
}
