/*
 * Handles BLE scan results for BleManager. Every result is logged in detail, then passed to the
 * ScanListener only if its advertised service UUIDs contain BleConstants.SERVICE_UUID. Batch
 * results are passed on without that check. A scan failure clears the manager's scanning flag
 * before the listener hears of it.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import app.sensor.ui.BleConstants;

import java.util.List;

public final class BleScanCallback extends ScanCallback {
    private static final String TAG = "BLEManager";

    public final BleManager manager;
    public final ScanListener listener;
    /**
     * Always false from the constructor, so the service-UUID filter in onScanResult always
     * applies.
     */
    public final boolean debugMode;

    public BleScanCallback(BleManager manager, ScanListener listener) {
        this.manager = manager;
        this.debugMode = false;  // 关闭调试模式，启用过滤
        this.listener = listener;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        byte[] scanRecord = result.getScanRecord() != null ?
                result.getScanRecord().getBytes() : null;

        // ========== 详细日志：记录所有发现的设备 ==========
        Log.d(TAG, "========== 发现设备 ==========");
        Log.d(TAG, "设备地址: " + device.getAddress());
        Log.d(TAG, "设备名称: ".concat(BleManager.getDeviceName(manager, device)));
        Log.d(TAG, "信号强度 (RSSI): " + rssi + " dBm");
        Log.d(TAG, "回调类型: " + getCallbackTypeName(callbackType));

        // The advertising record can be absent; in that case nothing is logged from it and the
        // device can never match below.
        if (result.getScanRecord() != null) {
            ScanRecord record = result.getScanRecord();
            Log.d(TAG, "扫描记录长度: " + record.getBytes().length + " bytes");

            // 记录所有服务 UUID
            List<ParcelUuid> serviceUuids = record.getServiceUuids();
            if (serviceUuids != null && !serviceUuids.isEmpty()) {
                Log.d(TAG, "服务 UUIDs (" + serviceUuids.size() + "):");
                for (ParcelUuid uuid : serviceUuids) {
                    String mark = uuid.getUuid().equals(BleConstants.SERVICE_UUID) ? " [✓ 匹配目标]" : "";
                    Log.d(TAG, "  - " + uuid.getUuid() + mark);
                }
            } else {
                Log.w(TAG, "⚠️ 未找到服务 UUID");
            }

            Log.d(TAG, "Tx Power: " + record.getTxPowerLevel() + " dBm");
            SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
            if (manufacturerData != null && manufacturerData.size() > 0) {
                // Only the first manufacturer entry's company ID is logged.
                int manufacturerId = manufacturerData.keyAt(0);
                Log.d(TAG, "厂商 ID: 0x" + Integer.toHexString(manufacturerId));
            }
        } else {
            Log.w(TAG, "扫描记录为空");
        }

        // 调试模式：传递所有设备
        if (debugMode) {
            Log.d(TAG, "[调试模式] 设备已传递给回调");
            listener.onDeviceFound(device, rssi);
            return;
        }

        // 正常模式：检查服务UUID
        if (result.getScanRecord() != null) {
            List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
            if (serviceUuids != null) {
                // Returns after the first matching UUID, so a device is forwarded at most once per
                // result.
                for (ParcelUuid uuid : serviceUuids) {
                    if (uuid.getUuid().equals(BleConstants.SERVICE_UUID)) {
                        Log.d(TAG, "✓ 设备匹配目标 Service UUID，传递给回调 (RSSI: " + rssi + " dBm, 名称: " + BleManager.getDeviceName(manager, device) + ")");
                        listener.onDeviceFound(device, rssi);
                        return;
                    }
                }
            }
        }

        Log.d(TAG, "✗ 设备不匹配目标 Service UUID，已忽略");
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        Log.d(TAG, "========== 批量扫描结果 ==========");
        Log.d(TAG, "批量发现设备数量: " + results.size());
        for (ScanResult result : results) {
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            Log.d(TAG, "批量发现: " + device.getAddress() + ", RSSI: " + rssi);
            listener.onDeviceFound(device, rssi);
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        Log.e(TAG, "❌ 扫描失败");
        Log.e(TAG, "错误代码: " + errorCode + " - " + getErrorMessage(errorCode));
        // Cleared before the listener is told, so the listener sees the scan as stopped.
        manager.scanning = false;
        listener.onScanError(errorCode);
    }

    /**
     * Maps the ScanCallback SCAN_FAILED_* codes 1–6 to text; any other code gives the
     * unknown-error message.
     */
    private static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1:
                return "扫描已在进行中";
            case 2:
                return "应用注册失败";
            case 3:
                return "内部错误";
            case 4:
                return "不支持此特性";
            case 5:
                return "硬件资源不足";
            case 6:
                return "扫描过于频繁";
            default:
                return "未知错误";
        }
    }

    /**
     * Names the ScanSettings callback-type flags 1, 2 and 4; combined or other values fall to
     * UNKNOWN with the raw number.
     */
    private String getCallbackTypeName(int callbackType) {
        switch (callbackType) {
            case 1:
                return "ALL_MATCHES";
            case 2:
                return "FIRST_MATCH";
            case 4:
                return "MATCH_LOST";
            default:
                return "UNKNOWN (" + callbackType + ")";
        }
    }
}
