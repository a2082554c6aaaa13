/*
 * Polls all devices from one shared scheduler. onDevicesChanged marks each device false in
 * deviceStates and schedules a single Task of kind 11 over the whole list. That task runs at once
 * and then intervalMs after each previous run ends. stop cancels that task, so a later start
 * schedules it again; reset also shuts the scheduler down.
 */
package app.acquisition2;

import android.util.Log;

import app.acquisition.DaoHolder;
import app.dialog2.Task;
import app.protocol.ProtocolCommandManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class AtQueryAcquisition extends DataAcquisition {
    public long intervalMs;
    public final ConcurrentHashMap deviceStates;
    public final ConcurrentHashMap deviceValues;
    /** Sensor config per device id, read when a reply is saved; nothing fills it yet. */
    public final ConcurrentHashMap sensorCache = new ConcurrentHashMap();
    public long batchId;
    public long batchTimestamp;
    public long slowIntervalMs;
    public final ProtocolCommandManager task;
    public final DaoHolder writer;
    public final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> pollFuture;

    public AtQueryAcquisition(DaoHolder repository, ProtocolCommandManager commandManager) {
        this.intervalMs = 250L;
        this.slowIntervalMs = 500L;
        this.batchId = 0L;
        this.batchTimestamp = 0L;
        this.writer = repository;
        this.task = commandManager;
        this.scheduler = Executors.newScheduledThreadPool(2);
        this.deviceStates = new ConcurrentHashMap();
        this.deviceValues = new ConcurrentHashMap();
    }

    @Override
    public void reset() {
        stop();
        this.scheduler.shutdownNow();
        super.reset();
    }

    @Override
    public void onDevicesChanged(List<String> deviceIds) {
        if (deviceIds.isEmpty()) {
            Log.w("ATQueryAcquisition", "\u8bbe\u5907\u5217\u8868\u4e3a\u7a7a");
        } else if(this.acquiring) {
            Log.w("ATQueryAcquisition", "\u6570\u636e\u91c7\u96c6\u5df2\u5728\u8fd0\u884c");
        } else {
            this.acquiring = true;

            for (String deviceId : deviceIds) {
                // Every listed device starts as false; entries left over from earlier calls are
                // not removed.
                this.deviceStates.put(deviceId, false);
            }

            Log.d("ATQueryAcquisition", "\u542f\u52a8AT\u67e5\u8be2\u6a21\u5f0f, \u8bbe\u5907\u6570: " + deviceIds.size() + ", \u95f4\u9694: " + this.intervalMs + "ms");
            // The list itself is given to the Task, so each run covers the devices passed in at
            // start. With intervalMs at 250, runs begin at 0 ms and then 250 ms after each run
            // finishes.
            this.pollFuture = this.scheduler.scheduleWithFixedDelay(new Task(this, 11, deviceIds), 0L, this.intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop() {
        if (!this.acquiring) {
            return;
        }

        this.acquiring = false;
        // cancel(true) interrupts a query in progress and cancels the repeating task.
        if (this.pollFuture != null) {
            this.pollFuture.cancel(true);
            this.pollFuture = null;
        }
        Log.d("ATQueryAcquisition", "\u505c\u6b62AT\u67e5\u8be2\u6a21\u5f0f");
    }
}
