/*
 * Holds the per-address ReconnectTask map, the main-thread handler the tasks post to, and the
 * DeviceEventCallback they report through. cancelReconnect stops one pending task both by setting
 * its flag and by removing its posted callbacks.
 */
package ble;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.sensor.callbacks.DeviceEventCallback;

import java.util.concurrent.ConcurrentHashMap;

public final class ReconnectManager {

    public final MultiDeviceManager multiDeviceManager;
    public final Handler handler;
    public final ConcurrentHashMap<String, ReconnectTask> pendingTasks;
    /** The same manager and task map under the names MainViewModel reads. */
    public final MultiDeviceManager deviceManager;
    public final ConcurrentHashMap<String, ReconnectTask> tasks;
    public DeviceEventCallback callback;
    /**
     * Written by setPaused; volatile so other threads read the latest value.
     */
    public volatile boolean paused = false;

    public ReconnectManager(MultiDeviceManager multiDeviceManager) {
        this.multiDeviceManager = multiDeviceManager;
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingTasks = new ConcurrentHashMap<>();
        this.deviceManager = multiDeviceManager;
        this.tasks = this.pendingTasks;
    }

    /**
     * 取消设备的重连任务
     */
    public final void cancelReconnect(String address) {
        ReconnectTask task = (ReconnectTask) pendingTasks.remove(address);
        if (task != null) {
            // The flag covers a run already executing, which removeCallbacks cannot stop, so that
            // run will not reschedule itself.
            task.cancelled = true;
            task.manager.handler.removeCallbacks(task);
            Log.d("ReconnectManager", "取消重连任务: " + address);

            if (callback != null) {
                Log.d("MainViewModel", ">>> [自动重连] 重连已取消: " + address);
            }
        }
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
        Log.d("ReconnectManager", "发现阶段重连暂停: " + paused);
    }

    /**
     * The main screen's names: cancel and markConnecting (before a direct connect) drop a pending
     * reconnect like cancelReconnect; setRecovering pauses reconnects while stored sensors are
     * being recovered, like setPaused.
     */
    public final void cancel(String address) {
        cancelReconnect(address);
    }

    public final void markConnecting(String address) {
        cancelReconnect(address);
    }

    public final void setRecovering(boolean recovering) {
        setPaused(recovering);
    }
}
