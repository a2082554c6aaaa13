/*
 * run performs one reset or follow-up step on a MainViewModel, chosen by caseIndex. Case 0 and the
 * default case empty data_points and keep the sensor configuration. Case 1 also disconnects every
 * device, clears the user-disconnect marks, wipes sensors and resets the sequence repository. Case
 * 2 refreshes the device list, and case 3 posts a completion message and clears the resetting
 * flag.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition.SequenceRepository;
import ble.MultiDeviceManager;

import androidx.sqlite.db.SupportSQLiteDatabase;

import io.reactivex.rxjava3.functions.Action;

public final class DataResetTask implements Action {

    public final int caseIndex;
    public final MainViewModel viewModel;

    public DataResetTask(MainViewModel mainViewModel, int i) {
        this.caseIndex = i;
        this.viewModel = mainViewModel;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                SupportSQLiteDatabase deleted = this.viewModel.database.getOpenHelper().getWritableDatabase();
                deleted.execSQL("DELETE FROM data_points");
                // Deleting the data_points row from sqlite_sequence restarts the AUTOINCREMENT
                // counter, so the next row gets ID 1; the table delete alone would keep the old
                // counter.
                deleted.execSQL("DELETE FROM sqlite_sequence WHERE name='data_points'");
                Log.d("MainViewModel", "已截断测量数据表，ID将从1开始（保留传感器配置）");
                return;
            case 1:
                MainViewModel viewModel = this.viewModel;
                MultiDeviceManager deviceManager = viewModel.multiDeviceManager;
                // disconnectAll runs before userDisconnected is cleared. A null manager skips both
                // steps, but the tables below are still wiped.
                if (deviceManager != null) {
                    deviceManager.disconnectAll();
                    deviceManager.userDisconnected.clear();
                    Log.d("MultiDeviceManager", "已清除所有用户断开标记");
                }
                SupportSQLiteDatabase database = viewModel.database.getOpenHelper().getWritableDatabase();
                database.execSQL("DELETE FROM data_points");
                database.execSQL("DELETE FROM sqlite_sequence WHERE name='data_points'");
                // Sensors and their ID counter are removed as well, which cases 0 and default
                // leave untouched.
                database.execSQL("DELETE FROM sensors");
                database.execSQL("DELETE FROM sqlite_sequence WHERE name='sensors'");
                // Reset sequence numbers
                SequenceRepository seqNotifier = viewModel.notifier;
                if (seqNotifier != null) {
                    seqNotifier.reset();
                }
                Log.d("MainViewModel", ">>> [重置设备] 已清空历史数据并重置序号/自增 ID");
                return;
            case 2:
                this.viewModel.refreshDeviceList();
                return;
            case 3:
                MainViewModel vm = this.viewModel;
                vm.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_collect_completed_saved));
                // resetting is cleared only after the completion message has been posted.
                vm.resetting = false;
                return;
            default:
                SupportSQLiteDatabase sqlWriter = this.viewModel.database.getOpenHelper().getWritableDatabase();
                sqlWriter.execSQL("DELETE FROM data_points");
                sqlWriter.execSQL("DELETE FROM sqlite_sequence WHERE name='data_points'");
                Log.d("MainViewModel", ">>> [导出并退出] 已截断测量数据表，ID将从1开始（保留传感器配置）");
                return;
        }
    }
}
