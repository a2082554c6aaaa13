/*
 * run serves one serial number in one of two ways chosen by caseIndex. Case 0 acts as the SN wait
 * timeout for that serial. Any other index builds a sensor lookup from SensorLookupCallable,
 * chains it through backgroundScheduler and then mainScheduler, and routes the result to a
 * SensorLookupCallback. Errors go to an AcquisitionErrorLogger and completion goes to a ClearTask,
 * all for the same serial.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition.ClearTask;
import app.acquisition.SensorLookupCallable;
import app.acquisition.SensorRepository;
import app.acquisition2.AcquisitionErrorLogger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public final class SensorTimeoutTask implements Runnable {

    public final int caseIndex;
    public final MainViewModel viewModel;
    public final String serialNumber;

    public SensorTimeoutTask(MainViewModel mainViewModel, String str, int i) {
        this.caseIndex = i;
        this.viewModel = mainViewModel;
        this.serialNumber = str;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                // SN 等待超时：解除阻塞
                MainViewModel vm0 = this.viewModel;
                String sn0 = this.serialNumber;
                // remove returns false if the serial was already cleared, for example by a lookup
                // that found a stored name, so updateBlockingState runs only when this timeout
                // actually removed it.
                if (vm0.snSyncDevices.remove(sn0)) {
                    Log.d("MainViewModel", ">>> [SN] 等待超时，解除阻塞: " + sn0);
                    vm0.updateBlockingState();
                }
                return;
            default:
                // 后台查库，主线程回调刷新名称
                MainViewModel vm = this.viewModel;
                String sn = this.serialNumber;
                SensorRepository repository = vm.sensorRepository;
                SensorLookupCallable lookup = new SensorLookupCallable(repository, sn, 1);
                Maybe source = Maybe.fromCallable(lookup);
                Scheduler backgroundScheduler = Schedulers.io();
                Objects.requireNonNull(backgroundScheduler, "scheduler is null");
                Maybe subscribed = source.subscribeOn(backgroundScheduler);
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                Maybe observed = subscribed.observeOn(mainScheduler);
                // Index 8 matches none of cases 0 to 7, so the callback takes its default branch,
                // which ignores a null Sensor.
                SensorLookupCallback onSuccess = new SensorLookupCallback(vm, sn, 8);
                AcquisitionErrorLogger onError = new AcquisitionErrorLogger(sn, 8);
                ClearTask onComplete = new ClearTask(1, sn);
                Disposable observer = observed.subscribe(onSuccess, onError, onComplete);
                vm.disposables.add(observer);
                return;
        }
    }
}
