/*
 * Receives filtered scan results and scan errors; onScanIdle defaults to doing nothing.
 */
package ble;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描监听接口
 */
public
interface  ScanListener {
    /**
     * 发现设备回调
     */

    void onDeviceFound(BluetoothDevice device, int rssi);

    void onScanError(int errorCode);

     default void onScanIdle()  {
    }
}
