/*
 * Handles the realtime screen's button and dialog callbacks, with the behaviour chosen by an
 * integer kind that is fixed at construction. togglePauseRecording and showClearDataConfirm each
 * build a confirmation dialog whose listener is a new instance with kind 2 (pause) or kind 3
 * (clear). When the user confirms, onConfirmed runs the matching branch against the same
 * fragment's view model. Resuming from a paused state needs no dialog and starts acquisition with
 * whatever devices are ready. Every path reads the fragment's binding and viewModel, so the
 * fragment must have finished its setup in K first.
 */
package ui.history;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import app.acquisition2.AcquisitionLogger;
import app.protocol.StreamCallbacks;
import app.sensor.callbacks.DataResetTask;
import app.sensor.callbacks.RecordingState;
import app.sensor.callbacks.RestartScanTask;
import app.sensor.callbacks.SensorInfo;
import app.ui2.ConfirmDialogFragment;
import app.ui2.ConfirmDialogListener;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.main.MainViewModel;

import button.OnButtonActionListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class RealtimeActions implements OnButtonActionListener, ConfirmDialogListener, SensorActionListener {
    /**
     * Selects the behaviour: 2 is pause and 3 is clear data. The fragment also creates kind 0 for
     * its card adapter and kind 1 for the measurement button.
     */
    public final int kind;

    public final RealtimeFragment fragment;

    public RealtimeActions(RealtimeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void resetActionButton() {
        int kind = this.kind;
        RealtimeFragment fragment = this.fragment;

        // Both branches reset the same measurement-control button, so the result is identical for
        // every kind.
        switch (kind) {
            case 2:
                fragment.binding.btnMeasurementControl.reset();
                break;
            default:
                fragment.binding.btnMeasurementControl.reset();
        }

    }

    @Override
    public final void onConfirmed() {
        int kind = this.kind;
        RealtimeFragment fragment = this.fragment;
        // Kind 2 confirms a pause; any other kind, including the 3 used by showClearDataConfirm,
        // runs the full clear-and-restart sequence.
        switch (kind) {
            case 2:
                fragment.viewModel.pauseMeasurement();
                Toast.makeText(fragment.getContext(), R.string.toast_paused_data_saved, 0).show();
                break;
            default:
                MainViewModel viewModel = fragment.viewModel;
                Log.d("MainViewModel", "开始清空测量数据并重新开始...");

                // 释放所有资源
                viewModel.releaseResources();

                // 停止采集策略
                if (viewModel.acquisitionStrategy != null) {
                    viewModel.acquisitionStrategy.stop();
                }

                // 断开所有BLE连接
                if (!(viewModel.multiDeviceManager == null)) {
                    viewModel.multiDeviceManager.disconnectAllAndSettle();
                }

                // 停止设备绑定管理器
                if (viewModel.deviceBinder != null) {
                    viewModel.deviceBinder.stop();
                }

                // 重置设备状态缓存
                Map devicesMap = (Map) viewModel.deviceStates.getValue();
                if (devicesMap != null) {
                    Map dm = new HashMap();
                    Iterator iterator = devicesMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Entry next = (Entry) iterator.next();
                        SensorInfo sensor = (SensorInfo) next.getValue();
                        sensor.sampleValue = 0.0D;
                        sensor.lastTimeText = "--:--:--";
                        sensor.connectionState = ConnectionState.DISCONNECTED;
                        dm.put(next.getKey(), sensor);
                    }

                    viewModel.deviceStates.setValue(dm);
                }

                // Right after the rebuilt map, deviceStates is given an empty map, as are
                // connection states, configs and names, and connectedCount gets 0.
                viewModel.deviceStates.setValue(new HashMap());
                viewModel.connectionStates.setValue(new HashMap());

                viewModel.sensorConfigs.setValue(new HashMap());

                viewModel.sensorNames.setValue(new HashMap());

                viewModel.connectedCount.setValue(0);

                if (viewModel.notifier != null) {
                    viewModel.notifier.reset();
                    Log.d("MainViewModel", "已重置 SequenceRepository 计数器");
                }

                // 异步清空数据
                DataResetTask resetTask = new DataResetTask(viewModel, 0);
                Completable completable = Completable.fromAction(resetTask).subscribeOn(Schedulers.io());
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                AcquisitionLogger acquisitionCallback = new AcquisitionLogger(2);
                StreamCallbacks taskCallback = new StreamCallbacks(22);
                CallbackCompletableObserver observer = new CallbackCompletableObserver(taskCallback, acquisitionCallback);
                Objects.requireNonNull(observer, "observer is null");
                // A NullPointerException from subscribing is rethrown as is; any other failure is
                // passed to RxJavaPlugins.onError and then rethrown inside a NullPointerException
                // with the original as its cause.
                try {
                    completable.observeOn(mainScheduler).subscribe(observer);
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                    NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    npe.initCause(e);
                    throw npe;
                }
                viewModel.disposables.add(observer);

                // 延迟 1 秒后执行重启任务
                AndroidSchedulers.mainThread().scheduleDirect(new RestartScanTask(viewModel, 0), 1000L, TimeUnit.MILLISECONDS);

                Toast.makeText(fragment.getContext(), R.string.toast_data_cleared_config_kept, 0).show();
        }
    }

    /**
     * Only shows the dialog; the clearing itself happens in onConfirmed of the kind-3 listener
     * created here.
     */
    public final void showClearDataConfirm() {
        RealtimeFragment fragment = this.fragment;
        Context context = fragment.requireContext();
        RealtimeActions listener = new RealtimeActions(fragment, 3);

        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", context.getString(R.string.confirm_finish_title));
        args.putString("message", context.getString(R.string.confirm_finish_message));
        args.putString("confirmText", context.getString(R.string.ok));
        args.putString("cancelText", context.getString(R.string.cancel));
        dialog.setArguments(args);
        // The listener is assigned to the dialog's field directly rather than passed through the
        // argument bundle.
        dialog.listener = listener;
        dialog.show(fragment.getParentFragmentManager(), "clear_data_confirm");

    }

    /**
     * A null state counts as PAUSED, so the first press starts recording. RECORDING asks for
     * confirmation before pausing, PAUSED resumes immediately, and any other state does nothing.
     */
    public final void togglePauseRecording() {
        RealtimeFragment fragment = this.fragment;
        RecordingState state = (RecordingState) fragment.viewModel.measurementState.getValue();
        if (state == null) {
            state = RecordingState.PAUSED;
        }
        if (state == RecordingState.RECORDING) {
            Context context = fragment.requireContext();
            RealtimeActions listener = new RealtimeActions(fragment, 2);

            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", context.getString(R.string.confirm_pause_title));
            args.putString("message", context.getString(R.string.confirm_pause_message));
            args.putString("confirmText", context.getString(R.string.ok));
            args.putString("cancelText", context.getString(R.string.cancel));
            dialog.setArguments(args);
            dialog.listener = listener;
            dialog.show(fragment.getParentFragmentManager(), "pause_confirm");
        } else if (state == RecordingState.PAUSED) {
            MainViewModel viewModel = fragment.viewModel;
            // State is set and persisted before the device check, so the screen reports RECORDING
            // even when no device is ready and only the no-ready-devices message is posted.
            viewModel.measurementState.setValue(RecordingState.RECORDING);
            viewModel.persistMeasurementState(RecordingState.RECORDING);
            Log.d("MainViewModel", ">>> 自动扫描调度已关闭，跳过启动");
            // 检查已就绪的设备
            int targetDeviceCount = viewModel.discoveryPhaseManager.targetDeviceCount;
            ArrayList readyDevices = viewModel.multiDeviceManager.getReadyDevices();
            MutableLiveData toastEvents = viewModel.disconnectEvents;

            // Example: with targetDeviceCount 4 and 3 ready devices, the partial-start message is
            // posted with 3 and 4, and acquisition still starts with those 3. With 0 ready
            // devices, only the no-ready message is posted.
            if (!readyDevices.isEmpty()) {
                // 有就绪设备,直接启动
                if (readyDevices.size() < targetDeviceCount) {
                    toastEvents.postValue(MainViewModel.getStringRes(R.string.toast_devices_ready_start_partial, readyDevices.size(), targetDeviceCount));
                }

                viewModel.startAcquisition(readyDevices);
            } else {
                toastEvents.postValue(MainViewModel.getStringRes(R.string.toast_no_ready_devices));
            }
            Log.d("MainViewModel", ">>> [开始测量] 采集启动流程已调度");
            // This toast shows on every resume, including when no device was ready.
            Toast.makeText(fragment.getContext(), R.string.toast_start_collect, 0).show();
        }

    }
}
