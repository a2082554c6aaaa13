/*
 * Confirms a device reset from a dialog. It first checks that no blocking action is running,
 * Bluetooth is on and the permission check passes. It then tears down all discovery, connection
 * and acquisition state on MainViewModel and subscribes a background reset task, built with
 * DataResetTask kind 1, followed by DataResetTask kind 2 and MainViewModelCallback kind 10. A
 * failed precondition only passes a message string to disconnectEvents and changes nothing else.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.ui2.ConfirmDialogListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import permissions.PermissionUtils;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ToastRequest implements ConfirmDialogListener, ExportPayload {
    public final int kind;
    public final MainActivity activity;

    public ToastRequest(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    /**
     * Cancelling the dialog leaves the view model untouched.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        MainViewModel model = this.activity.viewModel;
        ActionResult actionResult = (ActionResult) model.blockingState.getValue();
        boolean busy = false;
        // The checks run in a fixed order. A busy blocking state is reported even when Bluetooth
        // is also off.
        if (actionResult != null && actionResult.success) {
            busy = true;
        }
        if (busy) {
            model.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_wait_scan_finish));
        } else if (!model.bluetoothController.checkBluetoothState()) {
            model.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_enable_bluetooth_first));
        } else if (!PermissionUtils.hasAllPermissions(model.getApplication())) {
            model.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_grant_bluetooth_permission));
        } else {
            Log.d("MainViewModel", ">>> [重置设备] 开始重置...");
            model.disconnectEvents.postValue(MainViewModel.getStringRes(R.string.toast_reset_rescanning));
            // Auto-trigger is turned off and resetInProgress is raised before any resource is
            // released.
            model.setAutoTrigger(false);
            model.resetInProgress = true;

            model.releaseResources();
            model.discoveryPhaseManager.reset();
            
            model.scanRequested = false;
            model.started = false;
            model.autoConnecting = false;
            // Plain collections are cleared in place, while the observed maps are replaced with
            // new empty instances. connectionStates gets a ConcurrentHashMap; the others get a
            // HashMap.
            model.occupiedDevices.clear();
            model.pendingDiscovery.clear();
            model.cachedEntries.clear();
            model.deviceStates.setValue(new HashMap<>());
            model.connectionStates.setValue(new ConcurrentHashMap<>());
            model.sensorConfigs.setValue(new HashMap<>());
            model.sensorNames.setValue(new HashMap<>());
            model.connectedCount.setValue(0);
            model.snSyncDevices.clear();
            model.deviceSnMap.clear();
            model.discoveryPhase = null;
            // A recording in progress is finished through storageManager before the state is
            // overwritten and persisted.
            if ((RecordingState) model.measurementState.getValue() == RecordingState.RECORDING) {
                model.storageManager.finishRecording();
            }
            model.measurementState.setValue(RecordingState.RECORDING);
            model.persistMeasurementState(RecordingState.RECORDING);

            DataAcquisition acquisitionStrategy = model.acquisitionStrategy;
            if (acquisitionStrategy != null) {
                // A BatchAcquisition only has its registered devices cleared; any other strategy
                // is stopped.
                if (acquisitionStrategy instanceof BatchAcquisition) {
                    ((BatchAcquisition) acquisitionStrategy).clearRegisteredDevices();
                } else {
                    acquisitionStrategy.stop();
                }
            }

            AcquisitionManager deviceBinder = model.deviceBinder;
            if (deviceBinder != null) {
                // The current strategy is stopped only while the binder is acquiring, but
                // deviceBinder.stop() runs either way.
                if (deviceBinder.acquiring) {
                    DataAcquisition currentStrategy = deviceBinder.config.getCurrentAcquisition();
                    if (currentStrategy != null) {
                        currentStrategy.stop();
                    }
                    deviceBinder.acquiring = false;
                    Log.d("DeviceAcquisitionBinder", "采集已停止，状态已重置");
                }
                deviceBinder.stop();
            }

            // updateBlockingState runs after every flag has been reset, so it sees the cleared
            // model.
            model.updateBlockingState();

            // 订阅重置任务，并把订阅加入 disposables
            CompositeDisposable disposables = model.disposables;
            DataResetTask backgroundTask = new DataResetTask(model, 1);
            Completable completable = Completable.fromAction(backgroundTask).subscribeOn(Schedulers.io());
            Scheduler observeScheduler = AndroidSchedulers.mainThread();
            DataResetTask followUpTask = new DataResetTask(model, 2);
            MainViewModelCallback followUpCallback = new MainViewModelCallback(model, 10);
            CallbackCompletableObserver observer = new CallbackCompletableObserver(followUpCallback, followUpTask);
            Objects.requireNonNull(observer, "observer is null");
            try {
                completable.observeOn(observeScheduler).subscribe(observer);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
                NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                wrapped.initCause(e);
                throw wrapped;
            }
            // The observer is added to disposables only after the subscribing call returns without
            // throwing.
            disposables.add(observer);
        }
    }

    /**
     * Export-and-exit's last step, run by TimeoutTask 13: the same exit as the exit-directly
     * button of the exit dialog.
     */
    @Override
    public final void exit() {
        this.activity.stopDataAcquisitionService();
        this.activity.preferences.clearDiscoveryFlag();
        this.activity.preferences.setCheckingRequirements(false);
        this.activity.finish();
    }
}
