/*
 * Observes three view-model values for DeviceListActivity, with action choosing which: 0 is the
 * device list, 1 the scanning flag, and any other value a status message. A non-empty device list
 * replaces the adapter's items and shows the list. A null or empty list shows the empty-state
 * layout only when no scan is running, so the list stays on screen while a scan may still find
 * devices. The scanning flag switches the scan button text, progress indicator and status text,
 * and non-empty messages become short toasts.
 */
package app.devices;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.device.DeviceListActivity;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListObserver implements Observer {
    public final int action;
    public final DeviceListActivity activity;

    public DeviceListObserver(DeviceListActivity activity, int requestCode) {
        this.action = requestCode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object data) {
        Boolean isScanning;
        List<DeviceItem> devices;
        DeviceListActivity activity = this.activity;
        switch (this.action) {
            case 0:
                devices = (List<DeviceItem>) data;
                if (devices != null) {
                    activity.getClass();
                    if (!devices.isEmpty()) {
                        activity.binding.layoutEmpty.setVisibility(View.GONE);
                        activity.binding.rvDevices.setVisibility(View.VISIBLE);
                        DeviceAdapter adapter = activity.adapter;
                        adapter.getClass();
                        // Stores a copy, not the published list itself, so later changes to that
                        // list do not alter the adapter's items.
                        adapter.items = new ArrayList<>(devices);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                // Reached for null or empty lists; while a scan is running, the previous
                // visibility is left unchanged.
                DeviceListViewModel viewModel = activity.viewModel;
                boolean visible = viewModel.scanning.getValue() == Boolean.TRUE;
                if (!visible) {
                    activity.binding.layoutEmpty.setVisibility(View.VISIBLE);
                    activity.binding.rvDevices.setVisibility(View.GONE);
                }
                break;
            case 1:
                isScanning = (Boolean) data;
                activity.getClass();
                // data must be non-null, because unboxing a null Boolean throws
                // NullPointerException.
                if (isScanning) {
                    activity.binding.btnScan.setText(R.string.stop_scan);
                    activity.binding.progressScan.setVisibility(View.VISIBLE);
                    activity.binding.tvScanStatus.setText(R.string.scanning);
                } else {
                    activity.binding.btnScan.setText(R.string.start_scan);
                    activity.binding.progressScan.setVisibility(View.GONE);
                    activity.binding.tvScanStatus.setText("");
                }
                break;
            default:
                String statusMessage = (String) data;
                activity.getClass();
                // Null or empty messages show no toast.
                if (statusMessage != null && !statusMessage.isEmpty()) {
                    int length = Toast.LENGTH_SHORT;
                    Toast.makeText(activity, statusMessage, length).show();
                }
                break;
        }
    }
}
