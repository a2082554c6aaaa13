/*
 * Runs one of three deferred jobs chosen by kind, and casts first and second to the types that
 * branch needs. Kind 0 removes an invalidation observer from a database's tracker. Kind 1 deletes one sensor's rows
 * through a pooled statement inside a transaction. Any other kind starts acquisition on a
 * MainViewModel. The casts are unchecked, so callers must pair kind with matching argument types.
 * The fields are final and set once, so one instance always repeats the same job.
 */
package app.task;

import app.acquisition.DaoHolder;
import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.data.dao.DataPointDao;
import app.sensor.callbacks.RecordingState;

import com.fennodex.sensordata.ui.main.MainViewModel;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import io.reactivex.rxjava3.functions.Action;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.SharedSQLiteStatement;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按 kind 分派的任务。
 *
 * <p><b>字段映射：</b></p>
 * <ul>
 *   <li>类型 0 - 移除失效观察者: first=RoomDatabase, second=InvalidationTracker.Observer</li>
 *   <li>类型 1 - 删除记录: first=DaoHolder, second=String(sensorId)</li>
 *   <li>其他类型 - 采集启动: first=MainViewModel, second=List</li>
 * </ul>
 */
public final class TaskRunnable implements Action {

    /** 任务类型标记，决定 {@link #run()} 的执行分支 */
    public final int kind;

    /** 主要参数：数据库宿主或视图模型 */
    public final Object first;

    /** 次要参数：数据实体或标识符等 */
    public final Object second;

    /**
     * The argument order is first, kind, second, which differs from the field order; swapping
     * first and second compiles but makes the casts in run() throw ClassCastException.
     */
    public TaskRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            // ============================================================
            // 类型 0：从数据库的失效跟踪器移除观察者
            // ============================================================
            case 0: {
                RoomDatabase dbHost = (RoomDatabase) first;
                InvalidationTracker.Observer data = (InvalidationTracker.Observer) second;
                dbHost.getInvalidationTracker().removeObserver(data);
                break;
            }

            // ============================================================
            // 类型 1：删除传感器记录
            // 根据传感器 ID 执行预编译的删除语句
            // ============================================================
            case 1: {
                DaoHolder dao = (DaoHolder) first;
                String sensorId = (String) second;
                DataPointDao accessor = dao.dao;
                RoomDatabase dbHost = accessor.__db;

                // The check that no suspending transaction runs comes before a statement is taken
                // from the pool.
                dbHost.assertNotSuspendingTransaction();

                // 从对象池获取预编译的删除语句
                SharedSQLiteStatement pool = accessor.deleteBySensorId;
                SupportSQLiteStatement stmt = pool.acquire();

                // 处理 null 参数（绑定到第一个占位符）
                if (sensorId == null) {
                    // Placeholders are 1-based, so index 1 is the first parameter; a null id is
                    // bound as SQL NULL instead of being passed to bindString.
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, sensorId);
                }

                // The inner finally ends the transaction even when execute throws, and the outer
                // finally then returns the statement to the pool, so a failed delete neither
                // leaves a transaction open nor keeps the statement; setTransactionSuccessful is
                // skipped on failure.
                try {
                    // 在事务中执行删除
                    dbHost.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        dbHost.setTransactionSuccessful();
                    } finally {
                        dbHost.endTransaction();
                    }
                } finally {
                    // 无论成功失败，都归还语句到池
                    pool.release(stmt);
                }
                break;
            }

            // ============================================================
            // 其他类型：启动数据采集
            // 同步传感器 SN 并向设备下发采集指令
            // ============================================================
            default: {
                MainViewModel vm = (MainViewModel) first;
                List<String> connectedDevices = (List<String>) second;

                // 阶段 1：应用待处理的设备 SN 映射
                for (Map.Entry mapping : (Set<Map.Entry>) vm.pendingDiscoveryMap.entrySet()) {
                    String address = (String) mapping.getKey();
                    String sensorKey = (String) mapping.getValue();

                    vm.updateDeviceSn(address, sensorKey);
                    vm.snSyncDevices.remove(address); // 标记该设备映射完成
                }

                // 阶段 2：更新 UI 遮罩状态
                vm.updateBlockingState();

                // 阶段 3：向当前采集策略下发设备列表
                AcquisitionManager deviceBinder = vm.deviceBinder;
                // A null or empty device list skips dispatch entirely and leaves acquiring
                // unchanged.
                if (connectedDevices != null && !connectedDevices.isEmpty()) {
                    DataAcquisition strategy = deviceBinder.config.getCurrentAcquisition();
                    if (strategy != null) {
                        // Trace: acquiring false sends the list and sets the flag true.
                        // acquiring true with a BatchAcquisition whose acquiring is true
                        // sends nothing. acquiring true in any other case clears the flag,
                        // sends the list, then sets it true again. The flag is therefore true
                        // after any dispatch.
                        if (deviceBinder.acquiring) {
                            // 标志与策略不一致时：先标记 false，再下发，最后恢复 true
                            boolean isAcquiring = strategy instanceof BatchAcquisition
                                    && ((BatchAcquisition) strategy).acquiring;

                            if (!isAcquiring) {
                                deviceBinder.acquiring = false;
                                android.util.Log.w("DeviceAcquisitionBinder",
                                        "采集标志与策略不同步，强制重新启动");

                                strategy.onDevicesChanged(connectedDevices);

                                deviceBinder.acquiring = true;
                            }
                        } else {
                            strategy.onDevicesChanged(connectedDevices);
                            deviceBinder.acquiring = true;
                        }
                    }
                }

                // 阶段 4：将测量状态置为录制中
                vm.measurementState.setValue(RecordingState.RECORDING);

                android.util.Log.d("MainViewModel",
                        ">>> [采集启动] 已启动采集（SN 同步与 UI 遮罩并行），设备数: " + connectedDevices.size());
                break;
            }
        }
    }
}
