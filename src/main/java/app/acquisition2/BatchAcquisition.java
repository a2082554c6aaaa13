/*
 * Polls a set of sensor devices in batches and turns their replies into SensorData readings and
 * stored DataPoint rows. Starting acquisition creates a single-thread scheduler that queues batch
 * tasks. Each batch fans one task per device out to a six-thread pool, waits on a CountDownLatch,
 * then collects the replies from batchBuffer and passes them to dataStore. Per-device queries go
 * through queryAndStore, which either saves at once (MANUAL) or parks the reading in storageBuffer
 * until flushStorageBuffer writes them all under one batch id. The batch id, sequence and start
 * time are shared fields that persistData stamps on every row. Lifecycle calls (stop,
 * pauseForBackground, resumeFromBackground) coordinate on lock and the volatile acquiring flag.
 */
package app.acquisition2;

import android.util.Log;

import app.protocol.UploadDataFrame;
import app.protocol.ProtocolCommandManager;
import app.protocol.StreamCallbacks;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

import parser.AtResponseParser;
import app.sensor.ui.BleConstants;
import app.sensor.ui.SensorNameUtils;
import ble.MultiDeviceManager;
import ble.NamedThreadFactory;
import fragment.MultiTypeCallback;
import app.backpress.TimeoutTask;
import app.acquisition.DaoHolder;
import app.acquisition.DataPointTask;
import app.acquisition.SensorRepository;
import app.acquisition.SensorSetupTask;
import app.acquisition.SensorWriteCallable;
import app.acquisition.SequenceRepository;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BatchAcquisition extends DataAcquisition {
    public final FlowableProcessor commitSink;
    public final BehaviorProcessor dataStore;
    public final Flowable batchFlow;
    public final MultiDeviceManager deviceSource;
    public final ProtocolCommandManager queryClient;
    /**
     * Fixed at six threads, so at most six device queries run at once; further tasks queue, which
     * stretches a batch with many devices.
     */
    public final ExecutorService workers;
    public final DaoHolder pointStore;
    public final SensorRepository sensorRepo;
    public final SequenceRepository sequencer;
    /**
     * Never restarted: once shut down it is either set to null or replaced by
     * resumeFromBackground, and every start or shutdown of it happens while holding lock.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Guards scheduler and the acquiring transitions; the batch methods synchronize on this
     * instead, so holding one monitor does not exclude the other.
     */
    public final Object lock = new Object();
    public volatile boolean active = false;
    public volatile boolean running = false;
    /**
     * Checked by queryAndStore, scheduleNextBatch and triggerManually; pauseForBackground leaves
     * it true so a later resume knows to restart polling.
     */
    public volatile boolean acquiring = false;
    public long intervalMs = 250;
    /**
     * Per-command timeout passed to sendCommand, and the base of the per-device wait window in
     * runBatchAcquisition.
     */
    public long deviceTimeoutMs = 500; 
    public volatile long storageIntervalMs = 3000;
    public volatile long lastSaveTime = 0;
    public volatile boolean manualTriggerEnabled = true;
    /**
     * Latest reading per device id; also holds zero-valued placeholders from bufferDevice, so a
     * device is polled before it has ever answered.
     */
    public final ConcurrentHashMap<String, SensorData> batchBuffer = new ConcurrentHashMap<>();
    /**
     * Readings taken outside MANUAL mode, waiting for flushStorageBuffer to save them.
     */
    public final ConcurrentHashMap<String, SensorData> storageBuffer = new ConcurrentHashMap<>();
    /**
     * Cached Sensor per device id, used when the database lookup in persistData returns nothing or
     * fails.
     */
    public final ConcurrentHashMap<String, Sensor> registeredSensors = new ConcurrentHashMap<>();
    /**
     * Last name applied per device, so updateSensorName can skip repeated writes of the same name.
     */
    public final ConcurrentHashMap<String, String> deviceNames = new ConcurrentHashMap<>();
    /**
     * Together with batchSequence and batchStartTime, this describes the batch being saved; each
     * batch method overwrites all three before any persistData call reads them.
     */
    public long batchId = 0;
    public int batchSequence = 0;
    public long batchStartTime = 0;

    /**
     * Only wires collaborators; no polling starts until onDevicesChanged. batchFlow is derived
     * once from dataStore here and reused by every getPipeline call.
     */
    public BatchAcquisition(MultiDeviceManager deviceSource, DaoHolder pointStore, SensorRepository sensorRepo, ProtocolCommandManager queryClient, SequenceRepository sequencer) {
        this.deviceSource = deviceSource;
        this.pointStore = pointStore;
        this.sensorRepo = sensorRepo;
        this.queryClient = queryClient;
        this.sequencer = sequencer;
        PublishProcessor publisher = PublishProcessor.create();
        FlowableProcessor processor = publisher;
        this.commitSink = processor.toSerialized();
        this.workers = Executors.newFixedThreadPool(6);

        Map<String, SensorData> srcMap = new HashMap<>();
        this.dataStore = BehaviorProcessor.createDefault(srcMap);
        this.batchFlow = dataStore.subscribeOn(Schedulers.computation()).share();
    }

    /**
     * Every call builds a fresh operator chain over the same batchFlow, attaching StreamCallbacks
     * 9, 10 and 11 and then an AcquisitionLogger, in that order.
     */
    @Override
    public final Flowable getPipeline() {
        Log.d("SyncBatchAcq", ">>> [数据流] getDataFlowable() 被调用，返回 batchDataFlowable");
        Flowable filtered = batchFlow.doOnSubscribe(new StreamCallbacks(9));
        Flowable withNext = filtered.doOnNext(new StreamCallbacks(10));
        Flowable withError = withNext.doOnError(new StreamCallbacks(11));
        return withError.doOnComplete(new AcquisitionLogger(1));
    }

    @Override
    public final double parseFloat(byte[] data) {
        // Fewer than four bytes yields 0.0 rather than an exception.
        if (data == null || data.length < 4) {
            return 0.0;
        }
        try {
            // Reads only the first four bytes as a big-endian IEEE 754 float and ignores the rest;
            // for example 3F 80 00 00 gives 1.0.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.BIG_ENDIAN);
            return buffer.getFloat();
        } catch (Exception e) {
            android.util.Log.e("SyncBatchAcq", "数据解析失败", e);
            return 0.0;
        }
    }

    @Override
    public final void reset() {
        // Stops first so no scheduled batch refills the buffers while they are cleared; unlike
        // stop, this also drops the registered sensors and names.
        stop();
        batchBuffer.clear();
        storageBuffer.clear();
        registeredSensors.clear();
        deviceNames.clear();
        super.reset();
    }

    @Override
    public final void onDevicesChanged(List<String> devices) {
        // An empty list returns without starting or changing anything.
        if (devices.isEmpty()) {
            android.util.Log.w("SyncBatchAcq", "设备列表为空");
            return;
        }

        // Every listed device gets a batchBuffer slot and a placeholder Sensor before either
        // branch below runs.
        for (String device : devices) {
            registerPlaceholder(device);
        }

        // While acquisition runs, no new scheduler is made; the next batch picks up the added
        // devices because runBatchAcquisition reads the keys of registeredSensors and batchBuffer
        // each time.
        if (acquiring) {
            android.util.Log.d("SyncBatchAcq", "采集已在运行，动态添加 " + devices.size() + " 个设备到现有采集");

            int addedCount = 0;
            for (String deviceId : devices) {
                if (deviceId == null) continue;

                if (!registeredSensors.containsKey(deviceId)) {
                    registerPlaceholder(deviceId);
                    addedCount++;
                } else {
                    bufferDevice(deviceId);
                }
            }

            if (addedCount > 0) {
                android.util.Log.d("SyncBatchAcq", "成功动态添加 " + addedCount
                        + " 个新设备，当前总设备数: " + Math.max(registeredSensors.size(), batchBuffer.size()));
            }
            return;
        }

        synchronized (lock) {
            // A leftover scheduler is shut down and awaited for up to one second, so two
            // schedulers never queue batches at the same time.
            if (scheduler != null && !scheduler.isShutdown()) {
                android.util.Log.w("SyncBatchAcq", "发现旧的调度器仍在运行，先关闭");
                scheduler.shutdownNow();
                try {
                    if (!scheduler.awaitTermination(1, java.util.concurrent.TimeUnit.SECONDS)) {
                        android.util.Log.w("SyncBatchAcq", "调度器关闭超时");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                scheduler = null;
            }

            // The flags are set before scheduling, because scheduleNextBatch refuses to queue
            // while acquiring is false.
            acquiring = true; 
            running = true;
            android.util.Log.d("SyncBatchAcq", "启动同步批量采集模式, 设备数: " + devices.size() + ", 间隔: " + intervalMs + "ms");

            scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));
            scheduleNextBatch(0);
        }
    }

    @Override
    public final void stop() {
        synchronized (lock) {
            // A second stop with nothing running does nothing, which lets reset and
            // clearRegisteredDevices call it unconditionally.
            if (!acquiring && scheduler == null) return;

            acquiring = false;
            running = false;

            if (scheduler != null && !scheduler.isShutdown()) {
                // shutdownNow interrupts a batch in progress; the wait of up to two seconds lets
                // it unwind before the buffers below are cleared.
                scheduler.shutdownNow();
                try {
                    if (!scheduler.awaitTermination(2, java.util.concurrent.TimeUnit.SECONDS)) {
                        android.util.Log.w("SyncBatchAcq", "[stop] 调度器关闭超时");
                    }
                } catch (InterruptedException e) {
                    android.util.Log.w("SyncBatchAcq", "[stop] 等待调度器关闭被中断");
                    Thread.currentThread().interrupt();
                }
                scheduler = null;
            }

            // Readings are discarded, but registeredSensors and deviceNames survive, so a restart
            // polls the same devices under the same names.
            batchBuffer.clear();
            storageBuffer.clear();

            dataStore.onNext(new HashMap<>());

            android.util.Log.d("SyncBatchAcq", "[stop] 停止同步批量采集模式并清空状态");
        }
    }

    public final void registerSensor(Sensor sensor) {
        if (sensor != null && sensor.getSensorId() != null) {
            String deviceId = sensor.getSensorId();
            registeredSensors.put(deviceId, sensor);
            android.util.Log.d("SyncBatchAcq", "添加设备: " + deviceId + ", 名称: " + sensor.getName());
        }
    }

    public final void updateSensorName(String deviceId, String sensorName) {
        // The cached Sensor is renamed even when deviceNames already holds this name; only the
        // repository step below is skipped for duplicates.
        Sensor sensor = registeredSensors.get(deviceId);
        if (sensor != null) {
            sensor.setName(sensorName);
            // The workpiece name follows the sensor name only when
            // SensorNameUtils.updateWorkpieceName accepts the current workpiece name.
            if (SensorNameUtils.isDefaultName(sensor.getWorkpieceName())) {
                sensor.setWorkpieceName(sensorName);
            }
        }

        String currentName = deviceNames.get(deviceId);
        // queryAndStore calls this on every valid reading, so this check keeps an unchanged serial
        // from building a SensorSetupTask each batch.
        if (sensorName.equals(currentName)) return;

        deviceNames.put(deviceId, sensorName);

        // Only a name that isStorableName accepts after normalize leads to a SensorSetupTask for
        // the repository; the callbacks attached to the chain receive the device id and the name
        // as passed in.
        String normalizedName = SensorNameUtils.normalizeMac(sensorName);
        (!SensorNameUtils.isValidMac(normalizedName) ? Completable.complete() : Completable.fromAction(new SensorSetupTask(sensorRepo, deviceId, normalizedName, 0))).subscribeOn(Schedulers.io()).subscribe(new SensorNameLogger(0, deviceId, sensorName), new MultiTypeCallback(this, 7, deviceId));
    }

    public final void clearRegisteredDevices() {
        // Unlike stop, this also forgets every registered device, so the next start knows only the
        // devices passed to it.
        stop();
        registeredSensors.clear();
        deviceNames.clear();
        batchBuffer.clear();
        storageBuffer.clear();
        android.util.Log.d("SyncBatchAcq", "[clearRegisteredDevices] 已清空设备登记与缓冲");
    }


    public final void registerPlaceholder(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        // The buffer slot is added even for a device that already has a Sensor, so a previously
        // cleared buffer is refilled.
        bufferDevice(deviceId);

        // An existing Sensor, such as one added through registerSensor, is never overwritten by a
        // placeholder.
        if (!registeredSensors.containsKey(deviceId)) {
            Sensor sensor = new Sensor();
            sensor.setSensorId(deviceId);

            // The name takes the last five characters of the id, so "AA:BB:CC:DD:EE:FF" becomes
            // "传感器EE:FF"; an id shorter than five is used whole.
            String suffix = (deviceId.length() >= 5) ? deviceId.substring(deviceId.length() - 5) : deviceId;
            sensor.setName("传感器" + suffix);

            registeredSensors.put(deviceId, sensor);
            android.util.Log.d("SyncBatchAcq", "批量采集占位登记设备: " + deviceId);
        }
    }

    public final synchronized void runBatchAcquisition() {
        StorageMode currentMode = StorageMode.MANUAL;
        // Returns at once when acquiring is false, so a batch queued before stop does nothing.
        if (currentMode != null && !acquiring) return;

        long startTime = System.currentTimeMillis();
        batchId = System.nanoTime();
        if (currentMode == null) {
            batchSequence = sequencer.nextBatchSequence();
        }

        // queryAndStore uses this start time as the timestamp of every reading taken in this
        // batch.
        batchStartTime = System.currentTimeMillis();

        // Registered devices come first and buffer-only devices follow, with duplicates dropped by
        // the LinkedHashSet; only when both are empty does it fall back to the device source's
        // ids.
        java.util.Set<String> devicesToSync = new java.util.LinkedHashSet<>(registeredSensors.keySet());
        devicesToSync.addAll(batchBuffer.keySet());

        List<String> devices = new java.util.ArrayList<>(devicesToSync);
        if (devices.isEmpty()) {
            devices = deviceSource.getDeviceIds();
            if (devices.isEmpty()) return;
        }

        Log.d("SyncBatchAcq", ">>> [批量采集开始] BatchId: " + batchId + ", 模式: null, 设备数: " + devices.size());

        // One count per device; every SensorSaveTask gets the same latch, and collection below
        // starts only after the wait on it ends.
        CountDownLatch latch = new CountDownLatch(devices.size());
        for (String deviceId : devices) {
            workers.submit(new SensorSaveTask(this, deviceId, latch));
        }

        int deviceCount = devices.size();
        long waitBudgetMs;
        if (deviceCount <= 0) {
            waitBudgetMs = deviceTimeoutMs;
        } else {
            // 每台设备预留查询超时及额外余量
            long perDeviceWindow = deviceTimeoutMs + 250;
            // Each device gets its query timeout plus 250 ms, and the batch another 300 ms: with
            // the 500 ms default and four devices that is 750 × 4 + 300 = 3300 ms.
            waitBudgetMs = perDeviceWindow * deviceCount + 300;
        }
        try {
            // When the budget runs out, only a warning is logged and the thread then waits without
            // limit, so the batch is never read while a task still holds a count.
            if (!latch.await(waitBudgetMs, TimeUnit.MILLISECONDS)) {
                Log.w("SyncBatchAcq", ">>> [批量采集超时] 已等待 " + waitBudgetMs + "ms，追加尾等待在途命令（不中断线程）");
                latch.await();
            }
        } catch (InterruptedException e) {
            Log.e("SyncBatchAcq", "等待被中断", e);
            // An interrupt, such as shutdownNow from stop, ends the wait early; the flag is
            // restored and the batch is still collected from whatever batchBuffer holds.
            Thread.currentThread().interrupt();
        }

        long waitTime = System.currentTimeMillis() - startTime;

        // Only entries with a raw value are published, and placeholders from bufferDevice never
        // get setRawValue in this class. batchBuffer is not cleared between batches, so a device
        // that missed this round still contributes its last reading.
        Map<String, SensorData> activeBatch = new HashMap<>();
        for (String deviceId : devices) {
            SensorData data = batchBuffer.get(deviceId);
            if (data != null && data.getRawValue() != null) {
                activeBatch.put(deviceId, data);
            }
        }

        if (!activeBatch.isEmpty()) {
            dataStore.onNext(activeBatch);
        }
        long publishTime = System.currentTimeMillis() - startTime;

        int count = activeBatch.size();

        long totalTime = System.currentTimeMillis() - startTime;
        Log.d("SyncBatchAcq", ">>> [批量采集完成] BatchId: " + batchId +
              ", 等待耗时: " + waitTime + "ms" +
              ", 发布耗时: " + publishTime + "ms" +
              ", 总耗时: " + totalTime + "ms" +
              ", 采集设备数: " + devices.size() +
              ", 实际响应: " + activeBatch.size() +
              ", 保存数据: " + (currentMode == null ? count : 0) + " 条");
    }

    public final synchronized void acquireFromDevices(List<String> deviceIds) {
        if (deviceIds == null || deviceIds.isEmpty()) {
            throw new ModeStateException(0, 0, "No ready devices");
        }

        // Duplicates are removed in first-seen order, so each device is queried once and the latch
        // count matches the task count.
        List<String> unique = new java.util.ArrayList<>(
                new java.util.LinkedHashSet<>(deviceIds)
        );

        List<String> ready = deviceSource.getReadyDeviceIds();
        // Every requested device must be ready; one unready id aborts the call with zero results
        // before any batch id is drawn or any query is sent.
        for (String id : unique) {
            if (!ready.contains(id)) {
                throw new ModeStateException(0, unique.size(), "Device not ready: " + id);
            }
        }

        batchId = System.nanoTime();
        batchSequence = sequencer.nextBatchSequence();
        batchStartTime = System.currentTimeMillis();

        ConcurrentHashMap<String, SensorData> results = new ConcurrentHashMap<>();
        List<String> errors = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        CountDownLatch latch = new CountDownLatch(unique.size());

        for (String id : unique) {
            workers.submit(new SingleSensorReadTask(this, id, results, errors, latch));
        }

        boolean interrupted = false;
        // The latch is awaited until zero even across interrupts, so results and errors are
        // complete; the interrupt is re-asserted afterwards.
        while (latch.getCount() > 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();

        // Successful readings are handed on even when some devices failed, as a copy of results.
        if (!results.isEmpty()) {
            dataStore.onNext(new HashMap<>(results));
        }

        // Partial failure still throws, carrying the success count, the requested count and all
        // messages joined by "; "; three of four devices answering gives (3, 4, message).
        if (!errors.isEmpty()) {
            throw new ModeStateException(
                    results.size(),
                    unique.size(),
                    String.join("; ", errors)
            );
        }
    }

    public final void pauseForBackground() {
        synchronized (lock) {
            android.util.Log.d("SyncBatchAcq", "[pauseForBackground] 应用进入后台，isAcquiring=" + acquiring);
            // Shuts the scheduler down but keeps acquiring true and the reference in place, so
            // resumeFromBackground finds a shut-down scheduler and rebuilds it.
            if (scheduler != null && !scheduler.isShutdown()) {
                android.util.Log.d("SyncBatchAcq", "[pauseForBackground] 关闭调度器");
                scheduler.shutdownNow();
                try {
                    if (!scheduler.awaitTermination(1, java.util.concurrent.TimeUnit.SECONDS)) {
                        android.util.Log.w("SyncBatchAcq", "[pauseForBackground] 调度器关闭超时");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            active = false;
        }
    }

    public final void queryAndStore(String deviceId, StorageMode mode) {
        // Outside MANUAL mode the call is dropped once acquisition stops; a MANUAL query runs
        // regardless of the flag.
        if (mode != StorageMode.MANUAL && !acquiring) return;

        try {
            UploadDataFrame resp = (UploadDataFrame) queryClient.sendCommand(deviceTimeoutMs, deviceId).blockingGet();

            double value = resp.parseValue();
            // All readings of a batch share batchStartTime as their timestamp rather than a
            // per-device time.
            long deviceTimestamp = batchStartTime;

            // The raw bytes are the ASCII encoding of the reply value, which buildDataPoint later
            // stores as hex.
            SensorData data = new SensorData(deviceId, value, deviceTimestamp, resp.value.getBytes(java.nio.charset.StandardCharsets.US_ASCII), resp.valid);
            data.setRawValue(resp.value);

            String measurementUnit = AtResponseParser.extractUnit(resp.value);
            data.setMeasurementUnit(measurementUnit);

            String sn = SensorNameUtils.normalizeMac(resp.serialNumber);
            // A serial that passes isValidSerial is kept on the reading and also renames the
            // device.
            if (SensorNameUtils.isNotBlank(sn)) {
                data.setDeviceSn(sn);
                updateSensorName(deviceId, sn);
            }

            // MANUAL saves immediately; other modes park the reading until flushStorageBuffer
            // runs, a newer reading for the same device replacing the waiting one.
            if (mode == StorageMode.MANUAL) {
                persistData(deviceId, data, mode);
            } else {
                storageBuffer.put(deviceId, data);
            }

            // batchBuffer is written last, so a failed MANUAL save leaves the previous reading in
            // place.
            batchBuffer.put(deviceId, data);

        } catch (Exception e) {
            android.util.Log.e("SyncBatchAcq", "查询或保存失败: " + deviceId, e);

            // Only MANUAL failures propagate, wrapped in IllegalStateException; other modes log
            // and skip the device for this batch.
            if (mode == StorageMode.MANUAL) {
                throw new IllegalStateException("设备 " + deviceId + " 查询或保存失败: " + e.getMessage(), e);
            }
        }
    }

    public final void bufferDevice(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        // An existing reading is never overwritten by the zero-valued placeholder.
        if (!batchBuffer.containsKey(deviceId)) {
            batchBuffer.put(deviceId, new SensorData(deviceId, 0.0));
            android.util.Log.d("SyncBatchAcq", "登记运行中采集设备缓冲: " + deviceId);
        }
    }

    public final void persistData(String deviceId, SensorData sensorData, StorageMode mode) {

        try {
            Sensor sensor = null;
            // A failing database lookup is logged and treated as missing, falling back first to
            // the cached Sensor and then to a default one.
            try {
                sensor = sensorRepo.database.findSensorById(deviceId);
            } catch (Exception e) {
                android.util.Log.w("SyncBatchAcq", "查询传感器配置失败: " + deviceId + ", 使用缓存配置");
            }

            if (sensor == null) {
                sensor = registeredSensors.get(deviceId);
            }

            if (sensor == null) {
                android.util.Log.w("SyncBatchAcq", "传感器配置不存在，创建默认配置: " + deviceId);
                // The default sensor is written to the repository and cached, so later saves for
                // this device use the cached copy whenever the database lookup returns nothing.
                sensor = createDefaultSensor(deviceId);

                Single.fromCallable(new SensorWriteCallable(sensorRepo, sensor, 1)).blockingGet();
                registeredSensors.put(deviceId, sensor);
            }

            // A reading flagged as device-triggered manual is stored as MANUAL whatever mode the
            // caller passed.
            StorageMode effectiveMode = sensorData.isDeviceTriggeredManual() ? StorageMode.MANUAL : mode;

            DataPoint dataPoint = buildDataPoint(
                batchId,
                batchSequence,
                batchStartTime,
                deviceId,
                sensorData,
                sensor,
                effectiveMode
            );

            String sensorId = dataPoint.getSensorId();
            // Sequence numbers are drawn per sensor id, apart from the batch sequence set by the
            // batch methods.
            int sequenceNumber = sequencer.nextSequenceNumber(sensorId);
            dataPoint.setSequenceNumber(sequenceNumber);
            android.util.Log.d("SyncBatchAcq", "分配序号 - 传感器: " + sensorId + ", 序号: " + sequenceNumber);

            Single.fromCallable(new DataPointTask(pointStore, 0, dataPoint)).blockingGet();

        } catch (Exception e) {
            // Failures after the lookup, including the default-sensor write and the insert, become
            // an IllegalStateException naming the device; flushStorageBuffer catches it and
            // requeues the reading.
            throw new IllegalStateException("设备 " + deviceId + " 保存失败", e);
        }
    }

    public static Sensor createDefaultSensor(String deviceId) {
        Sensor sensor = new Sensor();
        sensor.setSensorId(deviceId);
        // The id doubles as the MAC address, and the default bounds are 5.0 upper and -1.0 lower,
        // in mm.
        sensor.setMacAddress(deviceId);

        // The id needs at least five characters, otherwise substring throws and persistData
        // reports the save as failed.
        String suffix = deviceId.substring(deviceId.length() - 5);
        sensor.setName("传感器" + suffix);
        sensor.setWorkpieceName("传感器" + suffix);

        sensor.setUpperBound(5.0);
        sensor.setLowerBound(-1.0);
        sensor.setStandardSize(BleConstants.DEFAULT_STANDARD_SIZE);
        sensor.setMeasurementUnit("mm");

        return sensor;
    }

    public static DataPoint buildDataPoint(
        long batchId,
        int batchSeq,
        long deviceTimestamp,
        String deviceId,
        SensorData sensorData,
        Sensor sensor,
        StorageMode storageMode
    ) {
        Double upperBound = sensor.getUpperBound();
        Double lowerBound = sensor.getLowerBound();
        Double standardSize = sensor.getStandardSize();
        String measurementUnit = sensor.getMeasurementUnit();

        // When the reading carries raw bytes, the unit parsed from them replaces the sensor's
        // configured unit.
        if (sensorData.getRawBytes() != null) {
            String rawStr = new String(sensorData.getRawBytes(), StandardCharsets.US_ASCII).trim();
            measurementUnit = AtResponseParser.extractUnit(rawStr);
        }

        double measuredValue = sensorData.getValue();
        boolean inTolerance = AtResponseParser.isInTolerance(measuredValue, standardSize, upperBound, lowerBound);

        // Deviation is measured minus standard, so 10.03 against 10.00 gives about 0.03; with no
        // standard size it stays null.
        Double deviation = (standardSize != null) ? Double.valueOf(measuredValue - standardSize) : null;

        DataPoint dataPoint = new DataPoint(
            batchId,
            deviceTimestamp,
            deviceId,
            sensorData.getTimestamp(),
            measuredValue,
            upperBound,
            lowerBound,
            inTolerance,
            storageMode.getValue(),
            standardSize,
            deviation,
            measurementUnit
        );

        dataPoint.setOperator(sensor.getOperator());

        dataPoint.setBatchSequenceNumber(batchSeq);

        if (sensorData.getRawBytes() != null) {
            byte[] rawBytes = sensorData.getRawBytes();
            StringBuilder hexString = new StringBuilder();
            // Each byte becomes two uppercase hex digits, negative bytes included, so bytes 0x0A
            // and 0xFF give "0AFF".
            for (byte b : rawBytes) {
                hexString.append(String.format("%02X", b));
            }
            dataPoint.setRawData(hexString.toString());
        }

        return dataPoint;
    }

    public final void resumeFromBackground() {
        synchronized (lock) {
            android.util.Log.d("SyncBatchAcq", "[resumeFromBackground] 应用返回前台，isAcquiring=" + acquiring);
            // A new scheduler is created and a batch queued at once only when acquisition is still
            // marked on and the scheduler is missing or shut down; a live scheduler is left alone.
            if (acquiring) {
                if (scheduler == null || scheduler.isShutdown()) {
                    android.util.Log.d("SyncBatchAcq", "[resumeFromBackground] 调度器已关闭，重新创建");
                    scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(2));
                    scheduleNextBatch(0);
                } else {
                    android.util.Log.d("SyncBatchAcq", "[resumeFromBackground] 调度器仍在运行，无需恢复");
                }
            } else {
                android.util.Log.d("SyncBatchAcq", "[resumeFromBackground] 未在采集状态，不恢复调度器");
            }
        }
    }

    /**
     * 刷新存储缓冲区，批量保存数据
     */
    public final synchronized void flushStorageBuffer() {
        // An empty buffer returns before a batch sequence is drawn, so no sequence number is
        // spent.
        if (storageBuffer.isEmpty()) {
            Log.d("SyncBatchAcq", ">>> [存储缓冲区] 缓冲区为空，跳过存储");
            return;
        }

        // All readings flushed here share one new batch id, sequence and start time.
        batchId = System.nanoTime();
        batchSequence = sequencer.nextBatchSequence();
        batchStartTime = System.currentTimeMillis();

        Log.d("SyncBatchAcq", ">>> [存储缓冲区] 开始保存，设备数: " + storageBuffer.size());

        // The buffer is copied, then cleared before saving, so readings arriving during the flush
        // go into the fresh buffer for the next one.
        Map<String, SensorData> dataToStore = new HashMap<>(storageBuffer);

        storageBuffer.clear();

        int successCount = 0;

        for (Map.Entry<String, SensorData> entry : dataToStore.entrySet()) {
            String deviceId = entry.getKey();
            SensorData data = entry.getValue();

            try {
                persistData(deviceId, data, StorageMode.AUTO);
                successCount++;
            } catch (Exception e) {
                Log.e("SyncBatchAcq", ">>> [存储缓冲区] 保存失败: " + deviceId, e);
                // A failed reading is put back with putIfAbsent, so a newer reading that arrived
                // meanwhile is kept instead.
                storageBuffer.putIfAbsent(deviceId, data);
            }
        }

        // commitSink receives the batch id only when every entry saved; one failure withholds it
        // for this batch.
        if (successCount == dataToStore.size()) {
            commitSink.onNext(batchId);
        }

        Log.d("SyncBatchAcq", ">>> [存储缓冲区] 保存完成，成功: " + successCount + "/" + dataToStore.size());
    }

    public final void setManualTrigger(boolean enabled) {
        this.manualTriggerEnabled = enabled;
        Log.d("SyncBatchAcq", "手动触发模式: " + (enabled ? "开启" : "关闭"));
    }

    public final void setStorageInterval(long intervalMs) {
        this.storageIntervalMs = intervalMs;
        Log.d("SyncBatchAcq", "存储间隔设置为: " + intervalMs + "ms");
    }

    public final void triggerManually() {
        if (!acquiring) {
            Log.w("SyncBatchAcq", "采集未运行，无法手动触发");
            Log.d("SyncBatchAcq", ">>> [手动触发] isAcquiring=" + acquiring +
                  ", batchDataBuffer=" + batchBuffer.keySet());
            return;
        }

        Log.d("SyncBatchAcq", ">>> [手动触发] 开始执行，模式=MANUAL");
        // Ready ids are read at call time and passed on, so an empty list or a failed device
        // reaches the caller as ModeStateException.
        List<String> devices = deviceSource.getReadyDeviceIds();
        acquireFromDevices(devices);
        Log.d("SyncBatchAcq", ">>> [手动触发] 执行完成");
    }

    public final void scheduleNextBatch(long delayMs) {
        synchronized (lock) {
            // Refuses to queue after stop or pause, which lets a stopped chain end quietly.
            if (!acquiring || scheduler == null || scheduler.isShutdown()) {
                Log.w("SyncBatchAcq", "[scheduleNextBatch] 采集已停止或调度器已关闭，跳过调度");
                return;
            }
            // Queues a single run after delayMs; nothing here makes it repeat.
            scheduler.schedule(new TimeoutTask(12, this), delayMs, TimeUnit.MILLISECONDS);
        }
    }


    /** resumeFromBackground under the name MainActivity.onResume calls. */
    public final void resumeScheduler() {
        resumeFromBackground();
    }
}
