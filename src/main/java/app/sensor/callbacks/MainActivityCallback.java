/*
 * Passes activity results and observed values back into MainActivity, with kind choosing the
 * branch. a() gets launcher results: a permission map, a Bluetooth-enable result, or one Boolean
 * for the notification permission. t() gets observed values: the connected count, blocking state,
 * disconnect messages, progress status, export results and recording state. Both paths end in the
 * same few MainActivity actions: starting discovery through checkRequirementsAndStartDiscovery or
 * the view model's recovery flow, and starting or stopping the data acquisition service. The
 * request-in-progress preference flag is cleared on every permission and Bluetooth outcome.
 */
package app.sensor.callbacks;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;

import app.export.ExportResult;
import app.ui2.ExportResultSheet;
import ble.BleManager;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import java.util.Iterator;
import java.util.Map;

public final class MainActivityCallback implements ActivityResultCallback, Observer, NavigationBarView.OnItemSelectedListener {
    /**
     * Kind picks the branch in both methods. In a() it is 0, 1 or anything else; in t() it is 3 to
     * 7 or anything else. An unlisted kind always falls into the default branch of whichever
     * method is called.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0: {
                Map map = (Map) obj;
                MainActivity mainActivity = this.activity;
                Log.d("MainActivity", "========== [permissionLauncher] 权限回调触发 ==========");
                // Both request flags are cleared before the results are read, so a denied request
                // leaves no request marked as pending.
                mainActivity.isRequestingPermissions = false;
                mainActivity.preferences.setRequestInProgress(false);

                // Every value must be TRUE, and the loop stops at the first FALSE. An empty map
                // leaves allGranted true and carries on to checkRequirementsAndStartDiscovery.
                boolean allGranted = true;
                Iterator it = map.values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (!((Boolean) it.next()).booleanValue()) {
                        allGranted = false;
                        break;
                    }
                }

                Log.d("MainActivity", "[permissionLauncher] 权限授权结果: " + (allGranted ? "全部授予" : "有权限被拒绝"));

                if (!allGranted) {
                    Toast.makeText(mainActivity, R.string.permission_denied, Toast.LENGTH_LONG).show();
                    // A denial clears has-started-discovery, the same reset the Bluetooth refusal
                    // branch below performs.
                    mainActivity.preferences.resetHasStartedDiscovery();
                    Log.d("MainActivity", "[permissionLauncher] 权限被拒绝，重置 hasStartedDiscovery");
                } else {
                    Log.d("MainActivity", "[permissionLauncher] 权限已全部授予，继续检查流程");
                    mainActivity.checkRequirementsAndStartDiscovery();
                }
                return;
            }
            case 1: {
                ActivityResult result = (ActivityResult) obj;
                MainActivity mainActivity = this.activity;
                Log.d("MainActivity", "========== [enableBluetoothLauncher] 蓝牙启用回调触发 ==========");
                Log.d("MainActivity", "[enableBluetoothLauncher] RESULT_OK=" + (result.getResultCode() == -1));

                BleManager bleController = mainActivity.viewModel.bluetoothController;
                // The choice rests on the controller's live Bluetooth state, not the launcher's
                // result code. A null controller counts as disabled, so the refusal branch runs.
                boolean isEnabled = bleController != null && bleController.checkBluetoothState();
                Log.d("MainActivity", "[enableBluetoothLauncher] 实际蓝牙状态: " + isEnabled);

                if (isEnabled) {
                    Toast.makeText(mainActivity, R.string.ble_enabled, Toast.LENGTH_SHORT).show();
                    Log.d("MainActivity", "[enableBluetoothLauncher] 蓝牙已启用，直接启动扫描");
                    
                    // On success has_started_discovery is written straight into the shared
                    // preferences. This is the opposite of resetHasStartedDiscovery, which the
                    // failure paths use.
                    mainActivity.preferences.sharedPreferences.edit().putBoolean("has_started_discovery", true).apply();
                    mainActivity.preferences.setRequestInProgress(false);
                    
                    // 禁用 autoTriggerReset，直接启动扫描流程
                    MainViewModel model = mainActivity.viewModel;
                    // autoTriggerReset and started are cleared first, so startRecoveryFlow runs
                    // against a model that is not marked as started.
                    model.autoConnecting = false;
                    model.started = false;
                    model.startRecoveryFlow();
                } else {
                    Toast.makeText(mainActivity, R.string.bluetooth_required, Toast.LENGTH_LONG).show();
                    mainActivity.preferences.resetHasStartedDiscovery();
                    mainActivity.preferences.setRequestInProgress(false);
                    Log.d("MainActivity", "[enableBluetoothLauncher] 蓝牙未启用，重置标志");
                }
                return;
            }
            default: {
                Boolean bool = (Boolean) obj;
                MainActivity mainActivity = this.activity;
                Log.d("MainActivity", "[通知权限] 授权结果: " + (bool.booleanValue() ? "已授予" : "被拒绝"));
                if (bool.booleanValue()) {
                    // The service starts whether or not notification permission was granted. A
                    // denial only adds a long toast before the same call.
                    mainActivity.startDataAcquisitionService();
                } else {
                    Toast.makeText(mainActivity, R.string.toast_notification_denied, Toast.LENGTH_LONG).show();
                    mainActivity.startDataAcquisitionService();
                }
                return;
            }
        }
    }

    @Override
    public final void onChanged(Object obj) {
        boolean active = true;
        // recordingState holds PAUSED throughout. Case 3 and the default branch compare the
        // current measurement state against it.
        RecordingState recordingState = RecordingState.PAUSED;
        switch (this.kind) {
            case 3: {
                Integer num = (Integer) obj;
                this.activity.binding.connectedCountText.setText(this.activity.getString(R.string.connected_count, num, 4));
                // The service starts only when the count is above zero and measurement is not
                // PAUSED. A count of 2 while recording starts it; a count of 0, or any count while
                // paused, does nothing.
                if (num.intValue() <= 0 || (RecordingState) this.activity.viewModel.measurementState.getValue() == recordingState) {
                    active = false;
                }
                if (active) {
                    this.activity.ensureNotificationPermissionAndStartService();
                    return;
                }
                return;
            }
            case 4: {
                ActionResult actionResult = (ActionResult) obj;
                MainActivity mainActivity = this.activity;
                // active follows actionResult.success. A null result or success false keeps the
                // buttons enabled at alpha 1.0. Success true disables them and dims them to 0.45.
                boolean busy = actionResult != null && actionResult.success;
                if (!busy) {
                    active = false;
                }
                float alpha = active ? 0.45f : 1.0f;
                // Buttons change only on the realtime tab while realtimeControls is VISIBLE (0).
                // On any other tab this update is simply dropped.
                if (mainActivity.binding.bottomNavigation.getSelectedItemId() == R.id.nav_realtime && mainActivity.binding.realtimeControls.getVisibility() == 0) {
                    mainActivity.binding.primaryActionButton.setEnabled(!active);
                    mainActivity.binding.primaryActionButton.setAlpha(alpha);
                    mainActivity.binding.secondaryActionButton.setEnabled(!active);
                    mainActivity.binding.secondaryActionButton.setAlpha(alpha);
                    mainActivity.binding.tertiaryActionButton.setEnabled(!active);
                    mainActivity.binding.tertiaryActionButton.setAlpha(alpha);
                    return;
                }
                return;
            }
            case 5: {
                String str = (String) obj;
                MainActivity mainActivity = this.activity;
                if (str == null || str.isEmpty()) {
                    return;
                }

                // The previous toast is cancelled so that quick messages replace each other
                // instead of queuing one after another.
                if (mainActivity.toast != null) {
                    mainActivity.toast.cancel();
                }
                mainActivity.toast = Toast.makeText(mainActivity, (CharSequence) str, Toast.LENGTH_SHORT);
                mainActivity.toast.show();

                mainActivity.viewModel.disconnectEvents.setValue(null);
                return;
            }
            case 6: {
                StatusMessage statusMessage = (StatusMessage) obj;
                if (statusMessage != null) {
                    Dialog dialog = this.activity.dialog;
                    // Progress is shown only while the dialog exists and is showing. Updates that
                    // arrive before it opens or after it closes are dropped.
                    if (dialog != null && dialog.isShowing()) {
                        this.activity.progressBar.setProgress(statusMessage.code);
                        this.activity.statusText.setText(statusMessage.message);
                        return;
                    }
                    return;
                }
                return;
            }
            case 7: {
                ExportResult exportResult = (ExportResult) obj;
                if (exportResult == null) {
                    return;
                }

                // exportEvents is given null before the result is handled. A null value reaching
                // this case returns at the guard above.
                this.activity.viewModel.exportEvents.setValue(null);

                Dialog progressDialog = this.activity.dialog;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // On success the file details go into a Bundle. file_uri is added only when
                // fileUri is non-null, while display_path, file_name and file_size are always
                // added.
                if (exportResult.success) {
                    ExportResultSheet sheet = new ExportResultSheet();
                    Bundle args = new Bundle();
                    if (exportResult.fileUri != null) {
                        args.putString("file_uri", exportResult.fileUri.toString());
                    }
                    args.putString("display_path", exportResult.displayPath);
                    args.putString("file_name", exportResult.fileName);
                    args.putLong("file_size", exportResult.fileSize);
                    sheet.setArguments(args);
                    sheet.show(this.activity.getSupportFragmentManager(), "export_result_bottom_sheet");
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
                    builder.setTitle(R.string.export_failed);
                    builder.setMessage(exportResult.errorMessage);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
                return;
            }
            default: {
                // A PAUSED state stops the acquisition service outright. Any other state starts it
                // only if connectedCount holds a value above zero, the same rule case 3 applies
                // starting from the count.
                if (((RecordingState) obj) == recordingState) {
                    this.activity.stopDataAcquisitionService();
                    return;
                }
                Integer count = (Integer) this.activity.viewModel.connectedCount.getValue();
                if (count == null || count.intValue() <= 0) {
                    active = false;
                }
                if (active) {
                    this.activity.ensureNotificationPermissionAndStartService();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Kind 9, the bottom navigation: each item shows its tab through switchTab (0 realtime, 1
     * stats, 2 history); an unknown item is not selected.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_realtime) {
            this.activity.switchTab(0);
        } else if (itemId == R.id.nav_stats) {
            this.activity.switchTab(1);
        } else if (itemId == R.id.nav_history) {
            this.activity.switchTab(2);
        } else {
            return false;
        }
        return true;
    }
}
