/*
 * Retries connecting one device through MultiDeviceManager, rescheduling itself on
 * ReconnectManager's handler with a growing delay until the connect call is accepted or five
 * attempts are made. Each run first stops on cancellation or a user disconnect, then reports
 * CONNECTING to the view model, and treats an already connected device as success. The task
 * removes its pendingTasks entry whenever it ends.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.sensor.callbacks.DeviceEventCallback;

/**
 * 重连任务
 */
public final class ReconnectTask implements Runnable {
    public final ReconnectManager manager;
    public final String address;
    public final BluetoothDevice device;
    /**
     * Incremented before the connection check, so a run that finds the device already connected
     * still counts as an attempt.
     */
    public int attempts = 0;
    /**
     * Set by ReconnectManager.cancelReconnect and checked both at the start of run and before
     * rescheduling.
     */
    public boolean cancelled = false;

    public ReconnectTask(ReconnectManager manager, String address, BluetoothDevice device) {
        this.manager = manager;
        this.address = address;
        this.device = device;
    }

    @Override
    public final void run() {
        if (cancelled) {
            manager.pendingTasks.remove(address);
            return;
        }

        // 检查用户是否主动断开
        if (manager.multiDeviceManager.isUserDisconnected(address)) {
            Log.d("ReconnectManager", "用户主动断开，取消重连: " + address);
            manager.pendingTasks.remove(address);
            if (manager.callback != null) {
                Log.d("MainViewModel", ">>> [自动重连] 重连已取消: " + address);
            }
            return;
        }

        attempts++;
        Log.d("ReconnectManager", "尝试重连 " + address + " (" + attempts + "/5)");

        DeviceEventCallback connectingCallback = manager.callback;
        if (connectingCallback != null) {
            Log.d("MainViewModel", ">>> [自动重连] 正在重连: " + address + " (" + attempts + "/5)");
            connectingCallback.viewModel.updateConnectionState(address, ConnectionState.CONNECTING);
        }

        // 检查设备是否已连接
        if (manager.multiDeviceManager.isConnected(address)) {
            Log.d("ReconnectManager", "设备已连接，取消重连: " + address);
            manager.pendingTasks.remove(address);
            // Clears the user-disconnect mark so this check no longer stops a later retry for the
            // address.
            manager.multiDeviceManager.userDisconnected.remove(address);

            DeviceEventCallback cb = manager.callback;
            if (cb != null) {
                Log.d("MainViewModel", ">>> [自动重连] 重连成功: " + address);
                cb.viewModel.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_device_reconnected, address));
            }
            return;
        }

        // 尝试重连
        boolean success = manager.multiDeviceManager.connect(device);
        // On success the task ends, schedules no further run and leaves pendingTasks, so that a
        // later drop of this device can start a new reconnect.
        if (success) manager.pendingTasks.remove(address, this);
        if (!success) {
            // 连接失败，计算下次重连延迟
            if (attempts < 5 && !cancelled) {
                long delay = calculateDelay(attempts + 1);
                Log.d("ReconnectManager", "安排下次重连 " + address + "，延迟 " + delay + "ms");
                manager.handler.postDelayed(this, delay);
            } else {
                // 达到最大重试次数或已取消
                Log.d("ReconnectManager", "重连失败，达到最大重试次数: " + address);
                manager.pendingTasks.remove(address);

                DeviceEventCallback cb = manager.callback;
                if (cb != null) {
                    Log.w("MainViewModel", ">>> [自动重连] 重连失败: " + address + ", 尝试次数: " + attempts);
                    cb.viewModel.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_device_reconnect_failed, address));
                }
            }
        }
    }

    /**
     * 计算重连延迟（指数退避）
     */
    private long calculateDelay(int attempt) {
        // The delay is 3000 × 2^min(max(1, attempt) − 1, 3), so attempt 2 gives 6000, 3 gives
        // 12000, and 4 or higher gives 24000 ms.
        long baseInterval = 3000L;
        long backoffFactor = 1L << Math.min(Math.max(1, attempt) - 1, 3);
        return baseInterval * backoffFactor;
    }
}
