/*
 * Callable that passes its sensor list to MainViewModel.processSensorBatch and returns that
 * method's result, so the batch runs on whatever thread executes the callable. caseIndex selects a
 * branch, but both branches make the same call, so every index behaves alike.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.ui.main.MainViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SensorListTask implements Callable {

    public final int caseIndex;
    public final MainViewModel viewModel;
    public final List sensors;

    public SensorListTask(MainViewModel mainViewModel, List arrayList, int i) {
        this.caseIndex = i;
        this.viewModel = mainViewModel;
        this.sensors = arrayList;
    }

    @Override
    public final Object call() throws InterruptedException {
        int caseIndex = this.caseIndex;
        List sensors = this.sensors;
        MainViewModel mainViewModel = this.viewModel;
        switch (caseIndex) {
            case 0:
                return mainViewModel.processSensorBatch(sensors);
            default:
                return mainViewModel.processSensorBatch(sensors);
        }
    }
}
