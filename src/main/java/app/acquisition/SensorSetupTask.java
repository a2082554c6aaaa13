/*
 * Runs one of two sensor-configuration writes chosen by kind, casting owner and argument to the
 * types that kind expects. The create path builds a Sensor with default bounds and unit, caches it
 * in the AcquisitionManager, registers it with a BatchAcquisition and passes a SensorWriteCallable
 * to an asynchronous chain whose observer the manager keeps. The save path reads the sensor
 * synchronously through SensorDao and then either inserts a default row or updates the name,
 * workpiece name and MAC address, depending on what is already stored.
 */
package app.acquisition;

import android.util.Log;

import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.SensorSaveLogger;
import app.data.dao.SensorDao;
import app.sensor.ui.BleConstants;
import app.sensor.ui.SensorNameUtils;

import com.fennodex.sensordata.data.database.entity.Sensor;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Action;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * SensorSetupTask —— 传感器配置后台写任务。
 *
 * <ol>
 *   <li>{@link #KIND_SAVE}   — 按设备名创建或更新传感器配置行</li>
 *   <li>{@link #KIND_CREATE} — 创建使用默认阈值的传感器配置，并异步保存到数据库</li>
 * </ol>
 */
public final class SensorSetupTask implements Action {

    // ----------------------------------------------------------------
    // Kind：标识本实例承担的后台写语义。
    // ----------------------------------------------------------------
    public static final int KIND_CREATE = 1;
    public static final int KIND_SAVE = 0;

    /**
     * Selects the branch in run() and fixes which concrete types owner and argument must have,
     * since each path casts them without checks.
     */
    public final int kind;
    public final Object owner;
    public final String deviceId;
    /** kind=KIND_SAVE 时为设备名 String；其余为 BatchAcquisition */
    public final Object argument;

    /**
     * @param owner      KIND_SAVE 下为 SensorRepository，其余为 AcquisitionManager
     * @param deviceId   传感器唯一 ID（= BLE deviceId）
     * @param argument   KIND_SAVE 为设备名 String，其余为 BatchAcquisition
     * @param kind       KIND_CREATE / KIND_SAVE 之一
     */
    public SensorSetupTask(Object owner, String deviceId, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.deviceId = deviceId;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case KIND_CREATE:
                runCreate();
                break;
            case KIND_SAVE:
                runSave();
                break;
            // Any kind other than 0 or 1 falls back to the create path.
            default:
                runCreate();
        }
    }

    // ================================================================
    // KIND_CREATE —— 创建默认传感器配置行
    // ================================================================
    private void runCreate() {
        // Throws ClassCastException if owner is not an AcquisitionManager, so KIND_CREATE
        // instances must be built with the manager as owner.
        AcquisitionManager am = (AcquisitionManager) owner;

        // 移除待配置标记
        am.pendingIds.remove(deviceId);

        // 创建默认传感器配置
        Sensor sensor = new Sensor();
        sensor.setSensorId(deviceId);
        sensor.setMacAddress(deviceId);

        // 使用设备ID后5位作为默认名称
        String suffix = deviceId.substring(deviceId.length() - 5);
        // deviceId needs at least five characters or the substring above throws; for example,
        // "AA:BB:CC:DD:EE:FF" gives the suffix "EE:FF" and the name 传感器EE:FF.
        String defaultName = "传感器" + suffix;
        sensor.setName(defaultName);
        sensor.setWorkpieceName(defaultName);
        sensor.setUpperBound(5.0);
        sensor.setLowerBound(-1.0);
        sensor.setStandardSize(BleConstants.DEFAULT_STANDARD_SIZE);
        sensor.setMeasurementUnit("mm");

        // 缓存配置
        am.sensorCache.put(deviceId, sensor);

        // 创建槽位
        BatchAcquisition bs = (BatchAcquisition) argument;
        bs.registerSensor(sensor);

        // 异步保存到数据库
        SensorRepository repository = am.sensorLoader;
        // The cache entry and slot registration above happen before this save starts, so both
        // already see the sensor while the database write may still be pending.
        SensorWriteCallable writeAction = new SensorWriteCallable(repository, sensor, 1);
        Single saveCompletable = Single.fromCallable(writeAction).subscribeOn(Schedulers.io());
        Disposable observer = saveCompletable.subscribe(new SensorSaveLogger(sensor, 0), new SensorSaveLogger(sensor, 1));
        // The observer is also stored in am.disposables on the next line, so the manager keeps a
        // reference to this pending save.
        am.disposables.add(observer);

        Log.d("DeviceAcquisitionBinder",
                "\u4f20\u611f\u5668\u914d\u7f6e\u4e0d\u5b58\u5728\uff0c\u521b\u5efa\u9ed8\u8ba4\u914d\u7f6e: " + deviceId);
    }

    // ================================================================
    // KIND_SAVE —— 按设备名创建或更新传感器配置行
    // ================================================================
    private void runSave() {
        SensorRepository repository = (SensorRepository) owner;
        String value = (String) argument;

        // 传感器不存在 → 以设备名创建一行默认记录；
        // 已存在 → 按名称与 workpieceName 的状态补全 macAddress 或更新名称。
        SensorDao dao = repository.database;
        // A null result means no row exists for this deviceId, which leads to an insert with the
        // same defaults as the create path but named after value.
        Sensor existingSensor = dao.findSensorById(deviceId);

        if (existingSensor == null) {
            // 创建新传感器（使用默认值）
            Sensor newSensor = new Sensor();
            newSensor.setSensorId(deviceId);
            newSensor.setMacAddress(deviceId);
            newSensor.setName(value);
            newSensor.setWorkpieceName(value);
            newSensor.setUpperBound(5.0);
            newSensor.setLowerBound(-1.0);
            newSensor.setStandardSize(BleConstants.DEFAULT_STANDARD_SIZE);
            newSensor.setMeasurementUnit("mm");
            dao.insertSensor(newSensor);
        } else if (value.equals(existingSensor.getName())
                && !SensorNameUtils.isDefaultName(existingSensor.getWorkpieceName())) {
            // 名字未变且 workpieceName 已设置：检查 macAddress
            if (existingSensor.getMacAddress() == null
                    || existingSensor.getMacAddress().isEmpty()) {
                // Only a missing or empty MAC address is filled here; name and workpiece name stay
                // untouched because the name already matches and the workpiece name is not a
                // default name.
                existingSensor.setMacAddress(deviceId);
                dao.updateSensor(existingSensor);
            }
        } else if (value.equals(existingSensor.getName())
                && value.equals(existingSensor.getWorkpieceName())) {
            // 名字和 workpieceName 都是 BLE 名字（默认状态）：仅补全缺失的 macAddress
            if (existingSensor.getMacAddress() == null
                    || existingSensor.getMacAddress().isEmpty()) {
                // Reached only when the workpiece name is a default name equal to value, because
                // the first branch takes every matching name with a non-default workpiece name;
                // nothing is written unless the MAC is missing.
                existingSensor.setMacAddress(deviceId);
                dao.updateSensor(existingSensor);
            }
        } else {
            // 名字不同或 workpieceName 是默认名：更新 name + macAddress
            if (existingSensor.getMacAddress() == null
                    || existingSensor.getMacAddress().isEmpty()) {
                existingSensor.setMacAddress(deviceId);
            }
            // Here the stored name differs from value, or the workpiece name is a default name
            // different from value; the name is always replaced, while a non-default workpiece
            // name is kept.
            existingSensor.setName(value);
            if (SensorNameUtils.isDefaultName(existingSensor.getWorkpieceName())) {
                existingSensor.setWorkpieceName(value);
            }
            dao.updateSensor(existingSensor);
        }
    }
}
