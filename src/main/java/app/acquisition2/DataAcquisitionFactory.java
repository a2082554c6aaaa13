/*
 * Hands out acquisition strategies and remembers the current one together with its mode number.
 * Mode 3 always reuses one injected BatchAcquisition. Asking for it first resets and drops any
 * other current strategy, then copies the shared interval and a 500 ms read timeout into it. The
 * stream and parallel builders return new objects set up the same way but do not make them
 * current. rebuildAcquisition re-registers devices on the current batch strategy after the device
 * list changes.
 */
package app.acquisition2;

import android.util.Log;

import com.fennodex.sensordata.domain.model.AcquisitionMode;

import java.util.ArrayList;

import app.acquisition.DaoHolder;
import app.acquisition.SensorRepository;
import app.protocol.ProtocolCommandManager;
import ble.MultiDeviceManager;

/**
 * 数据采集策略工厂
 * <p>
 * 创建采集策略并持有当前采集实例；模式 3 为同步批量采集
 */
public final class DataAcquisitionFactory {
    public final MultiDeviceManager bluetoothService;
    public final DaoHolder sensorRepository;
    public final SensorRepository configRepository;
    public final ProtocolCommandManager commandManager;
    public final BatchAcquisition synchronizedAcquisition;
    /** The same manager and batch strategy under the names MainViewModel.loadAcquisitionMode uses. */
    public final MultiDeviceManager deviceManager;
    public final BatchAcquisition batchAcquisition;

    /**
     * Written only inside the synchronized getSynchronizedAcquisition; volatile lets
     * unsynchronized readers such as rebuildAcquisition see the latest reference.
     */
    public volatile DataAcquisition current        = null;
    public volatile int             currentMode    = -1;
    public volatile AcquisitionMode acquisitionMode = null;
    /**
     * Copied by value into each strategy as it is configured. A later change reaches the batch
     * strategy only when it is selected again after another mode.
     */
    public volatile long            intervalMs     = 250L;

    public DataAcquisitionFactory(
            MultiDeviceManager bluetoothService,
            DaoHolder sensorRepository,
            SensorRepository configRepository,
            ProtocolCommandManager commandManager,
            BatchAcquisition synchronizedAcquisition
    ) {
        this.bluetoothService = bluetoothService;
        this.sensorRepository = sensorRepository;
        this.configRepository = configRepository;
        this.commandManager = commandManager;
        this.synchronizedAcquisition = synchronizedAcquisition;
        this.deviceManager = bluetoothService;
        this.batchAcquisition = synchronizedAcquisition;
    }

    public final synchronized DataAcquisition getCurrentAcquisition() {
        return this.current;
    }

    public final synchronized DataAcquisition getSynchronizedAcquisition() {
        // Already in mode 3, so the existing instance is returned without touching its interval or
        // timeout.
        if (this.current != null && this.currentMode == 3) {
            return this.current;
        }
        if (this.current != null && this.currentMode != 3) {
            Log.d("DataAcquisitionFactory",
                    "模式改变，释放旧策略: " + modeName(this.currentMode) + " -> " + modeName(3));
            // reset is called before the reference is dropped, so the old strategy's cached
            // readings and relay state do not carry over.
            this.current.reset();
            this.current = null;
        }
        Log.d("DataAcquisitionFactory", ">>> [策略创建] 使用 Hilt 单例 SynchronizedBatchAcquisition");
        this.synchronizedAcquisition.intervalMs = this.intervalMs;
        BatchAcquisition synchronizedAcquisition = this.synchronizedAcquisition;
        synchronizedAcquisition.deviceTimeoutMs = 500L;
        this.current = synchronizedAcquisition;
        this.currentMode = 3;
        Log.d("DataAcquisitionFactory", "创建采集策略: ".concat(modeName(3)));
        return this.current;
    }

    public final AtQueryAcquisition createStreamAcquisition() {
        AtQueryAcquisition streamQueryAcquisition = new AtQueryAcquisition(sensorRepository, commandManager);
        streamQueryAcquisition.intervalMs = intervalMs;
        streamQueryAcquisition.slowIntervalMs = 500L;
        return streamQueryAcquisition;
    }

    public final ParallelAtQuery createBatchAcquisition() {
        ParallelAtQuery dataBatchAcquisition = new ParallelAtQuery(
                sensorRepository, configRepository, commandManager
        );
        dataBatchAcquisition.defaultIntervalMs = intervalMs;
        dataBatchAcquisition.slowIntervalMs = 500L;
        return dataBatchAcquisition;
    }

    /**
     * Turns mode numbers into display names for logs. Any value outside 0 to 3, including the
     * initial -1, gives the unknown-mode label.
     */
    public static String modeName(int mode) {
        switch (mode) {
            case 0:
                return "AT查询模式(顺序)";
            case 1:
                return "并行通知模式";
            case 2:
                return "AT查询模式(并行)";
            case 3:
                return "同步批量采集模式";
            default:
                return "未知模式";
        }

    }

    public final void rebuildAcquisition(ArrayList deviceList) {
        // Only batch strategies are rebuilt; when there is no current strategy, or it is of
        // another type, nothing happens.
        if (!(current instanceof BatchAcquisition)) {
            return;
        }
        BatchAcquisition synchronizedBatchAcquisition = (BatchAcquisition) current;
        // The acquiring flag is read before the registrations are cleared, so devices are re-added
        // only if acquisition was running. An empty list leaves the strategy with no devices.
        boolean wasAcquiring = synchronizedBatchAcquisition.acquiring;
        synchronizedBatchAcquisition.clearRegisteredDevices();
        if (wasAcquiring && !deviceList.isEmpty()) {
            synchronizedBatchAcquisition.onDevicesChanged(deviceList);
        }
        Log.d("DataAcquisitionFactory", ">>> [采集模式切换] 已重建采集状态, wasAcquiring=" + wasAcquiring + ", 设备数=" + deviceList.size());
    }


    /**
     * The names MainViewModel calls: createDefaultAcquisition is getSynchronizedAcquisition,
     * createBasicStrategy is createStreamAcquisition, createParallelAtQuery is
     * createBatchAcquisition, restart is rebuildAcquisition.
     */
    public final DataAcquisition createDefaultAcquisition() {
        return getSynchronizedAcquisition();
    }

    public final AtQueryAcquisition createBasicStrategy() {
        return createStreamAcquisition();
    }

    public final ParallelAtQuery createParallelAtQuery() {
        return createBatchAcquisition();
    }

    public final void restart(ArrayList deviceList) {
        rebuildAcquisition(deviceList);
    }
}
