/*
 * Handles MainActivity's click targets. The action code fixed at construction chooses the branch.
 * Branches switch the bottom navigation, ask for confirmation before resetting devices, start a
 * manual scan, open settings, set the exporting state, or show a progress dialog and run an
 * export. Most work is handed to the activity's MainViewModel, and the export result is passed
 * back to it through a future.
 */
package app.sensor.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.AcquisitionMode;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;
import com.fennodex.sensordata.ui.settings.SettingsActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dialog2.DialogParams;
import androidx.lifecycle.MutableLiveData;
import app.sensor.ui.ActionHelper;
import app.ui2.ConfirmDialogFragment;
import app.util.AtResponseParser;
import ble.BleManager;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View clickedView) {
        int i = action;
        MainActivity activity = this.activity;
        switch (i) {
            // Codes 0 and 1 do the same thing: they select the realtime tab.
            case 0:
                activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_realtime);
                return;
            case 1:
                activity.binding.bottomNavigation.setSelectedItemId(R.id.nav_realtime);
                return;
            case 2:
                {
                    // The confirmation dialog gets its title, message and button texts as Bundle
                    // strings. ToastRequest code 0 is attached as its listener.
                    ToastRequest listener = new ToastRequest(activity, 0);
                    ConfirmDialogFragment cf = new ConfirmDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("title", activity.getString(R.string.confirm_reset_devices_title));
                    args.putString("message", activity.getString(R.string.reset_devices_confirm_message));
                    args.putString("confirmText", activity.getString(R.string.ok));
                    args.putString("cancelText", activity.getString(R.string.cancel));
                    cf.setArguments(args);
                    cf.listener = listener;
                    cf.show(activity.getSupportFragmentManager(), "reset_devices_confirm");
                }
                return;
            case 3:
                {
                    MainViewModel vm = activity.viewModel;
                    ActionResult manualResult = (ActionResult) vm.blockingState.getValue();
                    // The manual scan is skipped entirely while blockingState holds a successful
                    // ActionResult. A null result or an unsuccessful one lets the checks run.
                    if (manualResult == null || !manualResult.success) {

                        Map allDeviceStates = (Map) vm.deviceStates.getValue();
                        int currentDeviceCount = allDeviceStates != null ? allDeviceStates.size() : 0;
                        MutableLiveData events = vm.disconnectEvents;
                        // The checks run in order, and each failure passes a message to
                        // disconnectEvents instead of scanning. With four or more entries in
                        // deviceStates the list is full, so the Bluetooth and permission checks
                        // never run.
                        if (currentDeviceCount >= 4) {
                            String string = vm.getStringRes(R.string.toast_devices_already_found);
                            events.postValue(string);
                            Log.d("MainViewModel", ">>> [手动扫描] 界面设备已满，跳过扫描");
                        } else {
                            BleManager bleManager = vm.bluetoothController;
                            if (!bleManager.isBluetoothEnabled()) {
                                String string1 = vm.getStringRes(R.string.toast_enable_bluetooth_first);
                                events.postValue(string1);
                            } else {
                                boolean permission0 = AtResponseParser.hasPermissions(vm.getApplication());
                                if (!permission0) {
                                    String string2 = vm.getStringRes(R.string.toast_grant_bluetooth_permission);
                                    events.postValue(string2);
                                } else {
                                    // Before discovery starts, the discovery phase is reset and
                                    // scanRequested is cleared. startDiscovery(true) then begins.
                                    vm.discoveryPhaseManager.reset();
                                    vm.scanRequested = false;
                                    vm.startDiscovery(true);
                                }
                            }
                        }
                    }
                }
                return;
            case 4:
                // The flag is set before startActivity, so it is already true when the activity
                // leaves the foreground for settings.
                activity.isNavigatingWithinApp = true;
                Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                activity.startActivity(settingsIntent);
                return;
            case 5:
                activity.viewModel.setExporting(true);
                return;
            default:
                Dialog progressDialog = activity.dialog;
                // A dialog that is already showing blocks this branch, so repeated taps cannot
                // start a second export.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_export_progress, null);
                    // The progress views are kept on the activity, outside this listener, and the
                    // dialog cannot be cancelled by the user.
                    activity.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    activity.statusText = (TextView) view.findViewById(R.id.tvProgress);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setView(view);
                    builder.setCancelable(false);
                    activity.dialog = builder.create();
                    activity.dialog.show();
                    MainViewModel vm = activity.viewModel;
                    AcquisitionMode currentMode = (AcquisitionMode) vm.acquisitionMode.getValue();
                    // A null acquisition mode defaults to SINGLE. The row limit comes from the
                    // max_export_rows preference, with 100000 when it is unset.
                    AcquisitionMode mode = currentMode == null ? AcquisitionMode.SINGLE : currentMode;
                    int storageLimit = vm.preferenceStore.prefs.getInt("max_export_rows", 100000);
                    CompletableFuture exportFuture = vm.exportManager.export(new ActionHelper(vm, null, 14), mode, storageLimit);
                    // The export runs asynchronously, and its result is forwarded to the view
                    // model through ForwardingConsumer when the future completes.
                    exportFuture.thenAccept(new ForwardingConsumer(vm));
                }
                return;
        }
    }
}
