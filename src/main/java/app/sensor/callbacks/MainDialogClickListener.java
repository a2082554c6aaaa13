/*
 * Handles the buttons of several dialogs shown by MainActivity. The action code fixed at
 * construction picks the branch that runs on click, and the clicked button index is ignored. The
 * branches cover asking to enable Bluetooth, choosing what happens when the app goes to the
 * background, and exiting with or without an export. Every branch reaches the activity through the
 * stored reference, mainly its viewModel.
 */
package app.sensor.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import ble.BleManager;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
  public final int action;
  public final MainActivity activity;

  public MainDialogClickListener(MainActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dlg, int which) {
    int i = action;
    MainActivity activity = this.activity;
    // Codes 0 and 1 answer the enable-Bluetooth prompt. Codes 2 to 4 answer the background choice.
    // Code 5 and the default branch answer the exit prompt shown when there is no device.
    switch (i) {
      case 0:
        {
          Log.d("MainActivity", "[showBluetoothEnableDialog] 用户选择启用蓝牙");
          dlg.dismiss();
          Log.d("MainActivity", "========== [enableBluetooth] 准备启用蓝牙 ==========");
          BleManager bc = activity.viewModel.bluetoothController;
          BluetoothAdapter adapter = bc != null ? bc.bluetoothAdapter : null;
          // The request intent is sent only when an adapter exists and is disabled. A missing
          // controller or adapter also ends up in the "already enabled" log branch.
          if (adapter != null && !(bc != null ? bc.bluetoothAdapter : null).isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.settingsLauncher.launch(intent);
            Log.d("MainActivity", "[enableBluetooth] 已发送启用蓝牙请求");
          } else {
            Log.d("MainActivity", "[enableBluetooth] 蓝牙已经在启用中或已启用");
          }
        }
        return;
      case 1:
        {
          Log.d("MainActivity", "[showBluetoothEnableDialog] 用户取消启用蓝牙");
          dlg.dismiss();
          // Duration 1 is Toast.LENGTH_LONG. The duration 0 used below is LENGTH_SHORT.
          Toast.makeText(activity, R.string.bluetooth_required, 1).show();
          // The check started by checkRequirementsAndStartDiscovery ends here, so the next
          // onResume checks again.
          activity.preferences.setCheckingRequirements(false);
        }
        return;
      case 2:
        {
          Log.d("MainActivity", "[后台选择] 用户选择：继续后台运行");
          Toast.makeText(activity, R.string.toast_background_collecting, 0).show();
          activity.moveTaskToBack(true);
        }
        return;
      case 3:
        {
          Log.d("MainActivity", "[后台选择] 用户选择：暂停采集");
          MainViewModel vm = activity.viewModel;
          // Measurement is paused in the view model before the acquisition service stops. The task
          // is then moved to the back without finishing the activity.
          vm.pauseMeasurement();
          activity.stopDataAcquisitionService();
          Toast.makeText(activity, R.string.toast_paused_keep_connected, 0).show();
          activity.moveTaskToBack(true);
        }
        return;
      case 4:
        {
          Log.d("MainActivity", "[后台选择] 用户选择:完全退出");
          Toast.makeText(activity, R.string.toast_exporting_wait, 0).show();
          MainViewModel vm = activity.viewModel;
          // Codes 4 and 5 both start a history export and differ only in the ToastRequest code (2
          // or 1) passed as the export's callback.
          ToastRequest request = new ToastRequest(activity, 2);
          vm.exportHistory(request);
        }
        return;
      case 5:
        {
          Log.d("MainActivity", "[无设备退出] 用户选择导出并退出");
          Toast.makeText(activity, R.string.toast_exporting_wait, 0).show();
          MainViewModel vm = activity.viewModel;
          ToastRequest request = new ToastRequest(activity, 1);
          vm.exportHistory(request);
        }
        return;
      default:
        {
          Log.d("MainActivity", "[无设备退出] 用户选择直接退出");
          // Exits without exporting: the acquisition service and the activity's preferences object
          // are stopped and disabled before the activity finishes.
          activity.stopDataAcquisitionService();
          activity.preferences.clearDiscoveryFlag();
          activity.preferences.setCheckingRequirements(false);
          activity.finish();
        }
        return;
    }
  }
}
