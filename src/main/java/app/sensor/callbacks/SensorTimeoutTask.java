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
                m4.c_2 source = new m4.c_2(lookup);
                d4.l_2 backgroundScheduler = v4.e_2.c;
                Objects.requireNonNull(backgroundScheduler, "scheduler is null");
                m4.e_2 subscribed = new m4.e_2(source, backgroundScheduler, 1);
                d4.l_2 mainScheduler = c4.c_2.a();
                d4.f_2 observed = new m4.e_2(subscribed, mainScheduler, 0);
                // Index 8 matches none of cases 0 to 7, so the callback takes its default branch,
                // which ignores a null Sensor.
                SensorLookupCallback onSuccess = new SensorLookupCallback(vm, sn, 8);
                AcquisitionErrorLogger onError = new AcquisitionErrorLogger(sn, 8);
                ClearTask onComplete = new ClearTask(1, sn);
                m4.b_2 observer = new m4.b_2(onSuccess, onError, onComplete);
                observed.a(observer);
                vm.disposables.a(observer);
                return;
        }
    }
}
