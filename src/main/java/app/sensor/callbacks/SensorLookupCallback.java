/*
 * accept reacts to the result of an operation on one serial number, with caseIndex, fixed at
 * construction, choosing the reaction on the shared MainViewModel. Cases 0 and 1 report a zeroing
 * outcome through statusMessage. Cases 2 to 5 handle a database sensor lookup: they either apply
 * the stored name and config and drop the serial from snSyncDevices, or fall back to
 * scheduleSnSync. Case 6 drops the serial from deviceSnMap after a failed name sync, and case 7
 * adds a late device to a running acquisition. Any other index refreshes the stored name or only
 * the workpiece name.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.sensor.ui.SensorNameUtils;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public final class SensorLookupCallback implements Consumer {

    public final int caseIndex;
    public final MainViewModel viewModel;
    public final String serialNumber;

    public SensorLookupCallback(MainViewModel mainViewModel, String str, int i) {
        this.caseIndex = i;
        this.viewModel = mainViewModel;
        this.serialNumber = str;
    }

    @Override
    public final void accept(Object obj) {
        // The type of obj depends on the case: a Throwable for 1, 3, 5 and 6, a Sensor for 2, 4
        // and default, a Boolean for 7, and unused for 0.
        switch (this.caseIndex) {
            case 0:
                String str = this.serialNumber;
                MainViewModel mainViewModel = this.viewModel;
                // obj is ignored; only the serial number is formatted into the toast_sensor_zeroed
                // text.
                mainViewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_sensor_zeroed, new Object[]{str}));
                return;
            case 1:
                Throwable th = (Throwable) obj;
                String str2 = this.serialNumber;
                MainViewModel mainViewModel2 = this.viewModel;
                Log.e("MainViewModel", "Zero failed: " + str2, th);
                // The exception message becomes the status text as is, and Throwable.getMessage
                // may be null.
                mainViewModel2.disconnectEvents.setValue(th.getMessage());
                return;
            case 2:
                Sensor selectedSensor = (Sensor) obj;
                MainViewModel mainViewModel3 = this.viewModel;
                // Only whether resolveSensorName is non-null matters here; the name passed on is
                // selectedSensor.name trimmed, while case 4 passes the resolved value itself.
                boolean hasCachedName = MainViewModel.resolveSensorName(selectedSensor) != null;
                if (hasCachedName) {
                    String sensorNameDisplay = SensorNameUtils.trimOrEmpty(selectedSensor.name);
                    mainViewModel3.applySensorConfig(this.serialNumber, sensorNameDisplay, selectedSensor);
                    // The serial leaves snSyncDevices before updateBlockingState runs, so the
                    // recomputation already sees it removed.
                    mainViewModel3.snSyncDevices.remove(this.serialNumber);
                    Log.d("MainViewModel", ">>> [SN] 使用库缓存，跳过握手: " + this.serialNumber + " -> " + sensorNameDisplay);
                    mainViewModel3.updateBlockingState();
                } else {
                    // With no usable stored name, the serial goes through scheduleSnSync instead.
                    mainViewModel3.scheduleSnSync(this.serialNumber);
                }
                return;
            case 3:
                Throwable th2 = (Throwable) obj;
                String str4 = this.serialNumber;
                MainViewModel mainViewModel4 = this.viewModel;
                Log.w("MainViewModel", ">>> [SN] 查库失败，仍等待协议 SN: " + str4, th2);
                // A failed lookup is handled like a missing name, so the sync path still runs.
                mainViewModel4.scheduleSnSync(str4);
                return;
            case 4:
                Sensor selectedSensor4 = (Sensor) obj;
                MainViewModel mainViewModel5 = this.viewModel;
                String dbName = MainViewModel.resolveSensorName(selectedSensor4);
                if (dbName != null) {
                    mainViewModel5.applySensorConfig(this.serialNumber, dbName, selectedSensor4);
                    mainViewModel5.snSyncDevices.remove(this.serialNumber);
                    Log.d("MainViewModel", ">>> [扫描匹配] " + this.serialNumber + " -> " + dbName);
                    mainViewModel5.updateBlockingState();
                } else {
                    Log.d("MainViewModel", ">>> [扫描匹配] 无历史 SN: " + this.serialNumber);
                    mainViewModel5.scheduleSnSync(this.serialNumber);
                }
                return;
            case 5:
                // 查库失败时仍走握手
                Throwable th3 = (Throwable) obj;
                MainViewModel mainViewModel6 = this.viewModel;
                Log.w("MainViewModel", ">>> [扫描匹配] 查库失败: " + this.serialNumber, th3);
                mainViewModel6.scheduleSnSync(this.serialNumber);
                return;
            case 6:
                Throwable th4 = (Throwable) obj;
                MainViewModel mainViewModel7 = this.viewModel;
                // On failure only deviceSnMap is cleared; snSyncDevices and the blocking state are
                // left as they are.
                mainViewModel7.deviceSnMap.remove(this.serialNumber);
                Log.e("MainViewModel", ">>> [SN] 同步设备名称失败: " + this.serialNumber, th4);
                return;
            case 7:
                // 运行中采集时把设备并入
                Boolean bool = (Boolean) obj;
                MainViewModel mainViewModel8 = this.viewModel;
                String str5 = this.serialNumber;
                // Unboxing requires obj to be a non-null Boolean; false does nothing.
                if (bool) {
                    Log.d("MainViewModel", ">>> [late-join] 并入运行中采集: " + str5);
                    AcquisitionManager acquisitionManager = mainViewModel8.deviceBinder;
                    // A null or empty serial, or a manager that is not running, skips the join
                    // entirely.
                    if (str5 != null && !str5.isEmpty() && acquisitionManager.acquiring) {
                        DataAcquisition dataAcquisition = (DataAcquisition) acquisitionManager.config.getCurrentAcquisition();
                        if (dataAcquisition instanceof BatchAcquisition) {
                            BatchAcquisition batchAcquisition = (BatchAcquisition) dataAcquisition;
                            // A BatchAcquisition that is currently acquiring also buffers the
                            // device; in every running case the device is then enqueued on the
                            // manager.
                            if (batchAcquisition.acquiring) {
                                batchAcquisition.bufferDevice(str5);
                            }
                        }
                        acquisitionManager.enqueueDevice(str5);
                    }
                }
                return;
            default:
                Sensor selectedSensor2 = (Sensor) obj;
                MainViewModel mainViewModel9 = this.viewModel;
                // A null Sensor ends the callback with no change.
                if (selectedSensor2 == null) {
                    return;
                }
                String sensorNameStr = MainViewModel.resolveSensorName(selectedSensor2);
                // This follows the same path as case 4 but never calls updateBlockingState.
                if (sensorNameStr != null) {
                    mainViewModel9.applySensorConfig(this.serialNumber, sensorNameStr, selectedSensor2);
                    mainViewModel9.snSyncDevices.remove(this.serialNumber);
                    Log.d("MainViewModel", new StringBuilder(">>> [名称更新] 使用库缓存 SN: ")
                            .append(this.serialNumber).append(" -> ").append(sensorNameStr).toString());
                    return;
                }
                // Otherwise the workpiece name is used after trimming, so "  Part A " becomes
                // "Part A"; a blank or default name stops here.
                String customStr = selectedSensor2.workpieceName != null ? selectedSensor2.workpieceName.trim() : "";
                if (customStr.isEmpty() || SensorNameUtils.isDefaultName(customStr)) {
                    return;
                }
                MutableLiveData stateLiveData = mainViewModel9.deviceStates;
                Map oldStates = (Map) stateLiveData.getValue();
                if (oldStates == null) {
                    return;
                }
                // Only a device already in deviceStates is updated. Its SensorInfo is changed in
                // place, and a new HashMap is pushed only when the name actually differs, so an
                // unchanged name triggers no update.
                SensorInfo oldInfo = (SensorInfo) oldStates.get(this.serialNumber);
                if (oldInfo != null) {
                    if (!customStr.equals(oldInfo.customName)) {
                        oldInfo.customName = customStr;
                        // 推送新的 Map 副本以通知观察者
                        stateLiveData.postValue(new HashMap<>(oldStates));
                        Log.d("MainViewModel", new StringBuilder(">>> [名称更新] 仅刷新工件名: ")
                                .append(this.serialNumber).append(" -> ").append(customStr).toString());
                    }
                }
                return;
        }
    }
}
