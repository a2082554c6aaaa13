/*
 * Controls when sensor readings are saved. saveAll stores the latest reading of every device kept
 * in DataCollectionService, and AUTO mode repeats a task on its own single-threaded scheduler
 * every intervalSeconds. setMode starts or stops that scheduler when the mode changes, and
 * setInterval clamps the period and restarts a running scheduler. startAuto always calls stopAuto
 * first, so at most one scheduler exists at a time.
 */
package app.acquisition2;

import android.content.Context;
import android.util.Log;

import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

import app.acquisition.SensorLookupCallable;
import app.acquisition.SensorRepository;
import app.tasks.DispatchRunnable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class StorageManager {
    public double intervalSeconds;
    public final DataCollectionService repository;
    public ScheduledExecutorService scheduler;
    public ScheduledFuture scheduledTask;
    /**
     * Starts as MANUAL, so nothing runs automatically until setMode(AUTO) is called.
     */
    public StorageMode mode;

    public StorageManager(Context activity, DataCollectionService dataCollectionService) {
        this.mode = StorageMode.MANUAL;
        this.intervalSeconds = 1.0d;
        activity.getApplicationContext();
        this.repository = dataCollectionService;
    }

    public final void saveAll() {
        Object service = this.repository;
        // A null service makes saveAll do nothing at all, not even the final log.
        if (service != null) {
            StorageMode storageMode = StorageMode.MANUAL;
            DataCollectionService dataCollectionService = (DataCollectionService) service;
            Iterator it = ((AbstractMap) dataCollectionService.latestData).keySet().iterator();
            while (it.hasNext()) {
                String deviceId = (String) it.next();
                SensorData sensorData = (SensorData) dataCollectionService.latestData.get(deviceId);
                // A device whose value is null is skipped with a warning, and the loop goes on to
                // the next key.
                if (sensorData == null) {
                    Log.w("DataCollectionService", "没有可保存的数据: " + deviceId);
                } else {
                    SensorRepository sensorRepository = dataCollectionService.configRepository;
                    sensorRepository.getClass();
                    // The sensor config is looked up through SensorLookupCallable; CallbackAdapter 0
                    // handles success and CallbackAdapter 1 handles failure. MANUAL is passed as the
                    // storage mode for every reading.
                    Single.fromCallable(new SensorLookupCallable(sensorRepository, deviceId, 0)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new CallbackAdapter(dataCollectionService, deviceId, sensorData, storageMode, 0), new CallbackAdapter(dataCollectionService, deviceId, sensorData, storageMode, 1));
                }
            }
            Log.d("StorageManager", "手动存储所有数据");
        }
    }

    public final void setInterval(double seconds) {
        boolean running = true;
        // The value is clamped to the range 0.1 to 3600 seconds; for example, 0.05 becomes 0.1,
        // which startAuto turns into 100 ms, and 7200 becomes 3600.
        if (seconds < 0.1d) {
            seconds = 0.1d;
        } else if (seconds > 3600.0d) {
            seconds = 3600.0d;
        }
        this.intervalSeconds = seconds;
        Log.d("StorageManager", "自动存储间隔设置为: " + seconds + " 秒");
        // restart the running auto save so the new interval applies
        if (this.mode == StorageMode.AUTO) {
            ScheduledFuture scheduledFuture = this.scheduledTask;
            if (scheduledFuture == null || scheduledFuture.isCancelled()) {
                running = false;
            }
            if (running) {
                startAuto();
            }
        }
    }

    public final void setMode(StorageMode mode) {
        StorageMode storageMode = this.mode;
        // Setting the current mode again is ignored, so it neither restarts nor stops the
        // scheduler.
        if (mode == storageMode) {
            return;
        }
        this.mode = mode;
        Log.d("StorageManager", "存储模式切换: " + storageMode + " -> " + mode);
        if (this.mode == StorageMode.AUTO) {
            startAuto();
        } else {
            stopAuto();
        }
    }

    public final void startAuto() {
        stopAuto();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // Seconds are truncated to whole milliseconds; for example, 1.5 gives 1500. The first run
        // comes after one full period, not at once.
        long periodMs = (long) (this.intervalSeconds * 1000.0d);
        // A fixed rate keeps the spacing from one start to the next constant, unlike the
        // fixed-delay polling in the acquisition classes.
        this.scheduledTask = this.scheduler.scheduleAtFixedRate(new DispatchRunnable(11, this), periodMs, periodMs, TimeUnit.MILLISECONDS);
        Log.d("StorageManager", "自动存储已启动，间隔: " + this.intervalSeconds + " 秒");
    }

    public final void stopAuto() {
        ScheduledFuture scheduledFuture = this.scheduledTask;
        if (scheduledFuture != null) {
            // cancel(true) interrupts a run in progress. Both fields are then set to null, which
            // setInterval reads as auto save not running.
            scheduledFuture.cancel(true);
            this.scheduledTask = null;
        }
        ScheduledExecutorService scheduledExecutorService = this.scheduler;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            this.scheduler = null;
        }
        Log.d("StorageManager", "自动存储已停止");
    }

    /**
     * The names MainActivity and the device reset call: setStorageMode is setMode, setAutoInterval
     * is setInterval, and finishRecording saves what is buffered, like saveAll.
     */
    public final void setStorageMode(StorageMode mode) {
        setMode(mode);
    }

    public final void setAutoInterval(double seconds) {
        setInterval(seconds);
    }

    public final void finishRecording() {
        saveAll();
    }

    /** startAuto under the name MainViewModel resumes the auto-save timer with. */
    public final void resumeAuto() {
        startAuto();
    }
}
