/*
 * Handles two buttons of DeviceListActivity: action 0 closes the activity, and any other action
 * toggles the BLE scan. Stopping asks the repository to stop and sets scanning to false. Starting
 * first clears the address map and the published list so stale devices disappear, sets scanning to
 * true, and then starts an 8000 ms scan whose results go to a new DeviceScanHandler of kind 1.
 */
package app.devices;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.fennodex.sensordata.ui.device.DeviceListActivity;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;

import java.util.ArrayList;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final DeviceListActivity activity;

    public ToolbarClickListener(DeviceListActivity activity, int requestCode) {
        this.action = requestCode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DeviceListActivity activity;
        switch (this.action) {
            case 0:
                activity = this.activity;
                activity.finish();
                break;
            default:
                activity = this.activity;
                Object isScanning = activity.viewModel.scanning.getValue();
                Boolean isStart = Boolean.TRUE;
                // A null or false scanning value counts as not scanning, so the click starts a
                // scan.
                if (isScanning == isStart) {
                    DeviceListViewModel viewModel = activity.viewModel;
                    viewModel.bleRepository.stopScan();
                    viewModel.scanning.setValue(Boolean.FALSE);
                } else {
                    DeviceListViewModel viewModel = activity.viewModel;
                    MutableLiveData<Boolean> scanning = viewModel.scanning;
                    if (scanning.getValue() != isStart) {
                        viewModel.devicesByAddress.clear();
                        ArrayList<DeviceItem> emptyList = new ArrayList<>();
                        viewModel.devices.setValue(emptyList);
                        scanning.setValue(isStart);
                        DeviceScanHandler handler = new DeviceScanHandler(1, viewModel);
                        viewModel.bleRepository.startScan(handler, 8000L);
                    }
                }
                break;
        }

    }
}
