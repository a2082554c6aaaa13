/*
 * Runs a follow-up action for one device address on MainViewModel, chosen by mode. Mode 0 removes
 * the address from pendingAddresses. Mode 1 calls scheduleSnSync for it. Any other mode logs the
 * address under the MainViewModel tag and then calls the same scheduleSnSync.
 */
package app.sensor.callbacks;

import android.util.Log;

import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.functions.Action;

public final class CleanupRunnable implements Action {
    public final int mode;
    public final MainViewModel viewModel;
    public final String macAddress;

    public CleanupRunnable(MainViewModel viewModel, String macAddress, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.macAddress = macAddress;
    }

    @Override
    public final void run() {
        String message;
        MainViewModel mainViewModel = this.viewModel;
        String address = this.macAddress;
        switch (this.mode) {
            case 0:
                mainViewModel.pendingAddresses.remove(address);
                return;
            case 1:
                mainViewModel.scheduleSnSync(address);
                return;
            default:
                mainViewModel.getClass();
                message = ">>> [\u626b\u63cf\u5339\u914d] \u65e0\u5386\u53f2\u8bb0\u5f55: " + address;
                Log.d("MainViewModel", message);
                mainViewModel.scheduleSnSync(address);
                return;
        }
    }
}
