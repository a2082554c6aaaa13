/*
 * Scans for Bluetooth LE devices that advertise one service UUID and reports progress to a
 * ScanListener. The constructor resolves the adapter once. startScan checks the adapter, whether
 * Bluetooth is enabled, the scanner and runtime permissions, in that order, and each failure ends
 * with listener.onScanError. It then replaces any running scan with a fresh BleScanCallback. The
 * fields scanning, scanCallback and scanner are shared by startScan and stopScan, and stopScan
 * needs all three set before it treats a scan as live. When a positive duration is given, a
 * delayed stopScan is posted on the main-thread handler.
 */
package ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.sensor.ui.BleConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE 扫描管理器，按 Service UUID 过滤扫描设备
 */
public final class BleManager {

    private static final String TAG = "BLEManager";

    /**
     * Application-level context taken from the caller's context; every permission check runs
     * against it.
     */
    public final Context appContext;
    // 扫描相关组件
    public final BluetoothManager bluetoothManager;
    /**
     * Null when the system has no Bluetooth service, so checkBluetoothState and startScan test it
     * before use.
     */
    public final BluetoothAdapter bluetoothAdapter;
    /** The same adapter under the name the auto-reconnect reads. */
    public final BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so the scan timeout task runs on the main thread whichever thread
     * called startScan.
     */
    public final Handler mainHandler;

    // 扫描状态
    public boolean scanning = false;
    /**
     * Non-null only between a successful start and the next stopScan, which needs this exact
     * instance to stop the platform scan.
     */
    public BleScanCallback scanCallback;
    /**
     * Fetched lazily on the first startScan that finds Bluetooth enabled, then reused.
     */
    public BluetoothLeScanner scanner;
    /** The pending scan timeout task, if one is posted. */
    private Runnable scanTimeout;

    public BleManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        // 扫描组件初始化
        bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        adapter = bluetoothAdapter;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取设备名称，无名称或获取失败时返回占位文字
     */
    public static String getDeviceName(BleManager manager, BluetoothDevice device) {
        String name;
        // Never returns null: a missing or empty name, a SecurityException and any other failure
        // each map to a different placeholder label.
        try {
            name = device.getName();
            if (name == null || name.isEmpty()) {
                name = "未命名";
            }
        } catch (SecurityException e) {
            name = "权限受限";
        } catch (Exception e) {
            name = "获取失败";
        }
        return name;
    }

    /**
     * 检查蓝牙权限是否已授予
     *
     * @return true 如果所有必需的权限都已授予
     */
    public boolean checkBluetoothPermissions() {
        Log.d(TAG, "========== 检查蓝牙权限 ==========");
        Log.d(TAG, "Android SDK 版本: " + Build.VERSION.SDK_INT);
        Log.d(TAG, "Android 版本: " + Build.VERSION.RELEASE);
        
        // From API 31 both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted; older versions
        // require ACCESS_FINE_LOCATION instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 需要 BLUETOOTH_SCAN 和 BLUETOOTH_CONNECT 权限
            boolean scanPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED;

            boolean connectPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED;
            
            Log.d(TAG, "BLUETOOTH_SCAN: " + (scanPermission ? "✓ 已授予" : "✗ 未授予"));
            Log.d(TAG, "BLUETOOTH_CONNECT: " + (connectPermission ? "✓ 已授予" : "✗ 未授予"));

            boolean result = scanPermission && connectPermission;
            Log.d(TAG, "权限检查结果: " + (result ? "✓ 通过" : "✗ 失败"));

            return result;
        } else {
            // Android 12 以下需要 ACCESS_FINE_LOCATION 权限
            boolean locationPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            
            Log.d(TAG, "ACCESS_FINE_LOCATION: " + (locationPermission ? "✓ 已授予" : "✗ 未授予"));
            Log.d(TAG, "权限检查结果: " + (locationPermission ? "✓ 通过" : "✗ 失败"));
            
            return locationPermission;
        }
    }

    /**
     * 检查蓝牙状态
     *
     * @return true 如果蓝牙已启用
     */
    public boolean checkBluetoothState() {
        Log.d(TAG, "========== 检查蓝牙状态 ==========");

        // 诊断日志：检查蓝牙状态
        boolean hasAdapter = bluetoothAdapter != null;
        // Short-circuits so isEnabled is never called on a null adapter.
        boolean isEnabled = hasAdapter && bluetoothAdapter.isEnabled();

        Log.d(TAG, "蓝牙适配器: " + (hasAdapter ? "存在" : "不存在"));
        
        if (hasAdapter) {
            Log.d(TAG, "蓝牙已启用: " + (isEnabled ? "是" : "否"));
            return isEnabled;
        } else {
            Log.e(TAG, "❌ 设备不支持蓝牙");
            return false;
        }
    }

    /**
     * 开始扫描 BLE 设备（按 Service UUID 过滤）
     *
     * @param listener       扫描监听器
     * @param durationMillis 扫描超时时间（毫秒）
     */
    public void startScan(ScanListener listener, long durationMillis) {
        Log.d(TAG, "========== 开始设置扫描 ==========");
        Log.d(TAG, "目标 Service UUID: " + BleConstants.SERVICE_UUID);
        Log.d(TAG, "扫描超时: " + durationMillis + "ms");

        // 检查蓝牙可用性
        Log.d(TAG, "========== 检查蓝牙可用性 ==========");
        // A missing adapter, disabled Bluetooth and a missing scanner all report code 1001 and
        // return without touching scan state.
        if (bluetoothAdapter == null) {
            Log.e(TAG, "❌ 设备不支持蓝牙");
            listener.onScanError(1001);
            return;
        }
        Log.d(TAG, "✓ 蓝牙适配器可用");

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "❌ 蓝牙未启用");
            listener.onScanError(1001);
            return;
        }
        Log.d(TAG, "✓ 蓝牙已启用");

        // 初始化 BLE 扫描器
        if (scanner == null) {
            // getBluetoothLeScanner can return null, for example while Bluetooth is turning off,
            // hence the second null check.
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        if (scanner == null) {
            Log.e(TAG, "❌ BLE 扫描器不可用");
            listener.onScanError(1001);
            return;
        }

        Log.d(TAG, "✓ BLE 扫描器可用");

        // 诊断日志：记录蓝牙状态
        Log.d(TAG, "蓝牙适配器: " + (bluetoothAdapter != null ? "可用" : "不可用"));
        Log.d(TAG, "蓝牙已启用: " + bluetoothAdapter.isEnabled());
        // The previous scan is stopped next, while scanCallback still refers to the old callback;
        // creating the new callback first would leave the old scan running with no handle to stop
        // it.
        Log.d(TAG, "扫描器: " + (scanner == null ? "不可用" : "可用"));

        // 停止之前的扫描
        stopScan();

        // 创建扫描回调
        scanCallback = new BleScanCallback(this, listener);

        // 构建扫描过滤器 - 按 Service UUID 过滤
        ScanFilter serviceFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleConstants.SERVICE_UUID)).build();
        // With this single filter, only advertisements carrying BleConstants.SERVICE_UUID reach
        // the callback.
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(serviceFilter);

        Log.d(TAG, "扫描过滤器数量: " + filters.size());

        // 构建扫描设置
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) // 低延迟扫描模式
                .setReportDelay(0)                                  // 立即报告结果
                .build();

        Log.d(TAG, "扫描模式: SCAN_MODE_LOW_LATENCY");

        // This call only feeds the log; permissions are checked again below to decide whether to
        // start.
        Log.d(TAG, "权限检查: " + (checkBluetoothPermissions() ? "通过" : "失败"));

        try {
            // 启动扫描
            if (checkBluetoothPermissions()) {
                scanner.startScan(filters, settings, scanCallback);
                // Set only after startScan returns normally, so if it throws, scanning stays false
                // and stopScan does nothing.
                scanning = true;
                Log.d(TAG, "✅ 扫描已启动（按 Service UUID）");

                // 设置扫描超时
                if (durationMillis > 0) {
                    // Example: durationMillis 10000 posts stopScan to the main thread ten
                    // seconds later; zero or a negative value posts nothing.
                    scanTimeout = () -> { stopScan(); listener.onScanIdle(); };
                    mainHandler.postDelayed(scanTimeout, durationMillis);
                    Log.d(TAG, "设置扫描超时: " + durationMillis + "ms");
                } else {
                    Log.d(TAG, "扫描将持续进行（无超时限制）");
                }
            } else {
                Log.e(TAG, "❌ 扫描启动失败: 权限不足");
                // A failed permission check and a thrown SecurityException both report 1002; any
                // other exception reports 3.
                listener.onScanError(1002);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "❌ 扫描启动失败: 安全异常 - 权限不足", e);
            listener.onScanError(1002);
        } catch (Exception e) {
            Log.e(TAG, "❌ 扫描启动失败: " + e.getMessage(), e);
            listener.onScanError(3);
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        if (scanTimeout != null) {
            mainHandler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        // All three are required, so a scan that never started or was already stopped returns here
        // without calling the scanner.
        if (!scanning || scanCallback == null || scanner == null) {
            Log.d(TAG, "扫描未在运行，无需停止");
            return;
        }
        
        Log.d(TAG, "========== 停止扫描 ==========");
        
        try {
            // If permissions were revoked during the scan, the platform stop is skipped, but the
            // local state below is still reset.
            if (checkBluetoothPermissions()) {
                scanner.stopScan(scanCallback);
                Log.d(TAG, "✅ 扫描已停止");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ 停止扫描失败", e);
        }
        
        // Reset even when stopping failed, so the manager always reads as idle afterwards.
        scanning = false;
        scanCallback = null;
    }
    /** checkBluetoothState under the name the manual scan calls. */
    public boolean isBluetoothEnabled() {
        return checkBluetoothState();
    }
}
