/*
 * run restarts acquisition after a reset, with caseIndex choosing between two flows on the shared
 * MainViewModel. Case 0 marks the measurement as RECORDING, restarts the acquisition manager and
 * reapplies the storage mode to a BatchAcquisition strategy. Any other index restarts the manager,
 * releases stale connections, unpauses reconnection, clears the reset and auto-connect flags, and
 * then starts the recovery flow.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;

public final class RestartScanTask implements Runnable {

    public final int caseIndex;
    public final MainViewModel viewModel;

    public RestartScanTask(MainViewModel mainViewModel, int i) {
        this.caseIndex = i;
        this.viewModel = mainViewModel;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                // RECORDING is posted before the manager starts, and it is posted even when
                // deviceBinder is null and start is skipped.
                this.viewModel.measurementState.setValue(RecordingState.RECORDING);
                if (viewModel.deviceBinder != null) {
                    AcquisitionManager dedup = viewModel.deviceBinder;
                    dedup.start();
                }
                Log.d("MainViewModel", ">>> 自动扫描调度已关闭，跳过启动");
                // 应用存储模式：手动存储(toggle=OFF) → setManualTrigger(true)，自动存储(toggle=ON) → setManualTrigger(false)
                boolean isAutoTrigger = Boolean.TRUE.equals(viewModel.autoTrigger.getValue());
                DataAcquisition strategyReplay = viewModel.acquisitionStrategy;
                if (strategyReplay instanceof BatchAcquisition) {
                    ((BatchAcquisition) strategyReplay).setManualTrigger(!isAutoTrigger);
                    Log.d("MainViewModel", "重新应用存储模式: " + (isAutoTrigger ? "自动存储" : "手动存储"));
                }
                Log.d("MainViewModel", "已彻底重置并重新启动扫描调度器");
                return;
            default:
                MainViewModel v = this.viewModel;
                // 1) 重启扫描调度器
                if (v.deviceBinder != null) {
                    AcquisitionManager dedup = v.deviceBinder;
                    dedup.start();
                }
                // 2) 清空 staleConnections
                if (v.multiDeviceManager != null) {
                    v.multiDeviceManager.releaseStaleConnections();
                }
                // 3) 唤醒 ReconnectManager
                if (v.reconnectManager != null) {
                    v.reconnectManager.setPaused(false);
                }
                // 4) 清除重置与自动连接标志
                v.resetInProgress = false;
                v.autoConnecting = false;
                // 5) 重新走发现流程
                v.startRecoveryFlow();
                Log.d("MainViewModel", ">>> [重置设备] 已重新启动发现流程（测量中，就绪后自动采集）");
                return;
        }
    }
}
