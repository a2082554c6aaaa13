/*
 * Runs the main multi-device screen. onCreate inflates the ViewBinding layout, creates
 * MainViewModel, wires click listeners and LiveData observers, then shows the realtime tab. Each
 * onResume reloads acquisition and storage settings from SensorPrefs into the view model, its
 * StorageManager and, when present, its BatchAcquisition, then calls
 * checkRequirementsAndStartDiscovery. That method gates device discovery on permissions and
 * Bluetooth and keeps its progress in persisted preference flags. Tab, dialog and observer events
 * go through shared callback classes that are told apart by an integer selector, and the
 * foreground acquisition service is started or stopped through intents.
 */
package com.fennodex.sensordata.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.acquisition2.StorageManager;
import app.devices.GeneratedActivityBase;
import androidx.fragment.app.Fragment;
import app.sensor.ui.ActionHelper;
import app.sensor.ui.SensorPrefs;
import androidx.fragment.app.FragmentManager;
import android.app.Dialog;
import androidx.fragment.app.FragmentTransaction;
import ui.history.HistoryFragment;
import ui.history.RealtimeFragment;
import ui.history.StatsFragment;
import app.sensor.callbacks.MainActivityCallback;
import app.sensor.callbacks.MainClickListener;
import app.sensor.callbacks.MainDialogClickListener;
import app.sensor.callbacks.RecordingState;
import app.sensor.callbacks.ActionResult;
import permissions.PermissionUtils;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.databinding.ActivityMainBinding;
import com.fennodex.sensordata.domain.model.StorageMode;
import com.fennodex.sensordata.service.DataAcquisitionForegroundService;

import java.util.List;

/**
 * 主Activity - 多设备管理（使用 ViewBinding）
 */
public class MainActivity extends GeneratedActivityBase {

    private static final String TAG = "MainActivity";

    /**
     * Set in onCreate; onResume, the back handlers and the discovery check read its preferences,
     * bluetoothController, measurementState and device counts.
     */
    public MainViewModel viewModel;
    /**
     * Read directly through its prefs SharedPreferences for keys such as keep_screen_on,
     * storage_mode, has_started_discovery and is_checking_requirements.
     */
    public SensorPrefs preferences;
    /**
     * Dismissed in onDestroy when non-null; the AlertDialogs built in this class are not stored
     * here.
     */
    public Dialog dialog;
    public ActivityMainBinding binding;
    /**
     * Cancelled in onDestroy when non-null.
     */
    public Toast toast;
    public ProgressBar progressBar;
    public TextView progressText;
    /** The export progress dialog's stage text, set and updated by the main-screen callbacks. */
    public TextView statusText;

    // 状态管理
    public boolean isRequestingPermissions = false;
    /**
     * While true, onUserLeaveHint skips the background dialog; onResume sets it back to false.
     */
    public boolean isNavigatingWithinApp = false;

    /**
     * Index 0 selects the realtime tab in switchTab.
     */
    public static final int DEFAULT_TAB_INDEX = 0;

    public MainActivity() {
        super(2);
    }

    /**
     * Order matters: the binding must exist before setContentView, the toolbar and the version
     * label, and the view model must exist before observeViewModel and switchTab read its
     * LiveData. The checking flag is cleared on every creation, so a check left open by an earlier
     * instance cannot make checkRequirementsAndStartDiscovery return early for good.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "========== MainActivity onCreate 开始 ==========");
        super.onCreate(savedInstanceState);

        // 记录应用启动
        ActionHelper actionHelper = ActionHelper.getInstance();
        // Event code 9 marks the start and onDestroy logs 10 for the exit; the text is resolved
        // through the application instance with an empty format-argument array.
        Object[] formatArgs = new Object[0];
        actionHelper.logEvent(9, ContextCompat.getContextForLanguage(SensorDataApplication.instance)
                .getString(R.string.log_app_started, formatArgs));

        // 重置状态标志
        preferences.setCheckingRequirements(false);
        Log.d(TAG, "onCreate: 重置检查流程状态");

        // 使用 ViewBinding 初始化布局
        Log.d(TAG, "布局膨胀开始");
        // Each setup step has its own try/catch, so a failure is logged and the steps after it
        // still run.
        try {
            binding = ActivityMainBinding.inflate(getLayoutInflater());
            Log.d(TAG, "布局膨胀成功");
        } catch (Exception e) {
            Log.e(TAG, "布局膨胀失败", e);
        }
        
        try {
            setContentView(binding.rootView);
            Log.d(TAG, "setContentView 成功");
        } catch (Exception e) {
            Log.e(TAG, "setContentView 失败", e);
        }
        
        try {
            setSupportActionBar(binding.toolbar);
            Log.d(TAG, "设置Toolbar成功");
        } catch (Exception e) {
            Log.e(TAG, "设置Toolbar失败", e);
        }

        // 显示版本号
        try {
            // getPackageInfo throws when the package cannot be found; any exception here leaves
            // the version label empty and creation goes on.
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            binding.tvVersion.setText(getString(R.string.version_format, versionName));
        } catch (Exception e) {
            binding.tvVersion.setText("");
        }

        // 初始化ViewModel
        try {
            // The instance comes from a ViewModelProvider bound to this activity.
            viewModel = new ViewModelProvider(this).get(MainViewModel.class);
            Log.d(TAG, "ViewModel 创建成功");
        } catch (Exception e) {
            Log.e(TAG, "ViewModel 创建失败", e);
        }

        try {
            setupClickListeners();
            Log.d(TAG, "设置监听器成功");
        } catch (Exception e) {
            Log.e(TAG, "设置监听器失败", e);
        }
        
        try {
            observeViewModel();
            Log.d(TAG, "观察数据成功");
        } catch (Exception e) {
            Log.e(TAG, "观察数据失败", e);
        }

        // 显示默认Tab
        if (savedInstanceState == null) {
            // Runs only on a fresh start; when the activity is recreated with saved state, no tab
            // switch is made here.
            try {
                switchTab(DEFAULT_TAB_INDEX);
                Log.d(TAG, "显示默认Tab成功");
            } catch (Exception e) {
                Log.e(TAG, "显示默认Tab失败", e);
            }
        }
        
        Log.d(TAG, "========== MainActivity onCreate 完成 ==========");
    }


    /**
     * Releases the toast and the dialog field, then logs exit event 10.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (toast != null) toast.cancel();
        if (dialog != null) dialog.dismiss();
        
        // 记录应用退出
        ActionHelper actionHelper = ActionHelper.getInstance();
        Object[] formatArgs = new Object[0];
        actionHelper.logEvent(10, ContextCompat.getContextForLanguage(SensorDataApplication.instance)
                .getString(R.string.log_app_exited, formatArgs));
        
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Nothing is stopped here, so acquisition keeps running while the activity is paused.
        Log.d(TAG, "[onPause] 保持后台采集服务运行");
    }

    @Override
    public final void onResume() {
        // Runs on every return to the foreground, so settings changed on another screen take
        // effect here before discovery is checked again.
        Log.d(TAG, "========== [onResume] Activity onResume ==========");
        super.onResume();

        // 重置导航标志，允许后台运行对话框
        isNavigatingWithinApp = false;

        // 更新屏幕常亮设置
        if (preferences != null && preferences.prefs.getBoolean("keep_screen_on", false)) {
            // keep_screen_on defaults to false, so the flag is cleared unless the user turned it
            // on; a null preferences object also clears it.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (viewModel != null) {
            // 刷新设置（可能在设置界面修改）
            Log.d("MainViewModel", "正在刷新设置...");
            // Settings are read fresh each time, and defaults apply when a key is missing:
            // storage_mode "manual", auto_interval 0.25, acquisition_interval 0.25 s,
            // storage_interval 3.0 s, acquisition_trigger_mode "manual".
            SensorPrefs settings = viewModel.preferences;
            StorageMode mode = StorageMode.fromValue(settings.prefs.getString("storage_mode", "manual"));
            SharedPreferences sharedPreferences = settings.prefs;
            // Stored as a float and widened to double for the view model and StorageManager.
            double autoInterval = sharedPreferences.getFloat("auto_interval", 0.25F);
            // The same mode and interval go both to the view model's fields and to StorageManager,
            // so the UI and storage use the same values.
            viewModel.storageMode.setValue(mode);
            viewModel.autoInterval.setValue(autoInterval);
            StorageManager storageManager = viewModel.storageManager;
            storageManager.setStorageMode(mode);
            storageManager.setAutoInterval(autoInterval);
            DataAcquisition acquisition = viewModel.acquisitionStrategy;
            // The batch settings below apply only when the acquisition is a BatchAcquisition; any
            // other type skips them.
            if (acquisition instanceof BatchAcquisition) {
                BatchAcquisition batchAcquisition = (BatchAcquisition) acquisition;
                float acquisitionInterval = sharedPreferences.getFloat("acquisition_interval", 0.25F);
                // Seconds become milliseconds with rounding: the default 0.25 gives
                // Math.round(250.0) = 250 ms, and 1.2345 gives 1235 ms.
                long queryIntervalMs = batchAcquisition.intervalMs = Math.round(acquisitionInterval * 1000.0);
                Log.d("MainViewModel", new StringBuilder("已更新采集查询间隔: ")
                        .append(queryIntervalMs).append("ms (").append(acquisitionInterval).append("秒)").toString());
                float storageInterval = sharedPreferences.getFloat("storage_interval", 3.0F);
                // Same conversion: the 3.0 s default becomes 3000 ms.
                batchAcquisition.setStorageInterval(Math.round(storageInterval * 1000.0));
                Log.d("MainViewModel", "已更新存储间隔: " + storageInterval + "秒");
                String triggerMode = sharedPreferences.getString("acquisition_trigger_mode", "manual");
                // Only the exact string "auto" enables auto trigger; a missing or unknown value
                // leaves manual trigger on.
                boolean isAutoTrigger = "auto".equals(triggerMode);
                batchAcquisition.setManualTrigger(!isAutoTrigger);
                viewModel.autoTrigger.setValue(isAutoTrigger);
                Log.d("MainViewModel", "已同步采集触发模式: " + triggerMode);
            }
            viewModel.applyDeviceSettings();
            Log.d("MainViewModel", "设置刷新完成: 模式=" + mode + ", 间隔=" + autoInterval);

            // 恢复数据采集调度器
            // 但如果测量是暂停状态，不恢复调度器
            RecordingState currentState = (RecordingState) viewModel.measurementState.getValue();
            // A null state (no value yet) is not PAUSED, so the scheduler is resumed in that case
            // as well.
            if (currentState == RecordingState.PAUSED) {
                Log.d(TAG, "[onResume] 测量已暂停，不恢复数据采集调度器");
            } else {
                DataAcquisition currentAcquisition = viewModel.acquisitionStrategy;
                if (currentAcquisition != null && currentAcquisition instanceof BatchAcquisition) {
                    ((BatchAcquisition) currentAcquisition).resumeScheduler();
                    Log.d("MainViewModel", "[resumeDataAcquisition] 已尝试恢复数据采集调度器");
                }
            }
        }

        // Discovery is checked again on every resume, for example after the user comes back from
        // granting a permission or turning Bluetooth on.
        checkRequirementsAndStartDiscovery();
    }

    /**
     * 检查条件并自动开始设备发现
     */
    public final void checkRequirementsAndStartDiscovery() {
        // 检查是否已启动过发现
        boolean hasStarted = preferences.prefs.getBoolean("has_started_discovery", false);
        // Two persisted flags drive this method: has_started_discovery records that discovery was
        // launched, and is_checking_requirements marks a check in progress so repeated calls, such
        // as from successive onResume calls, are dropped.
        boolean isChecking = preferences.prefs.getBoolean("is_checking_requirements", false);

        Log.d(TAG, "========== [checkRequirementsAndStartDiscovery] 开始 ==========");
        Log.d(TAG, "当前状态: hasStartedDiscovery=" + hasStarted + ", isCheckingRequirements=" + isChecking);

        // 如果正在检查中，直接返回
        if (isChecking) {
            Log.w(TAG, "[checkRequirementsAndStartDiscovery] 正在检查需求中，跳过重复调用");
            return;
        }

        // Fast path: if discovery was launched before and permissions and Bluetooth are both still
        // available, it just restarts through startRecoveryFlow; if either was lost, the flag is
        // cleared and the full check below runs.
        if (hasStarted) {
            // 如果之前已经启动了发现，但需求不再满足（权限或蓝牙被关闭），
            // 则清除标志，重新进入检查流程
            boolean hasPermission = PermissionUtils.hasAllPermissions(this);
            boolean isBluetoothEnabled = viewModel.bluetoothController != null
                    && viewModel.bluetoothController.checkBluetoothState();
            RecordingState currentScanState = (RecordingState) viewModel.measurementState.getValue();

            if (hasPermission && isBluetoothEnabled) {
                Log.d(TAG, "[checkRequirementsAndStartDiscovery] 已启动过发现且条件仍满足");
                // Both discovery flags are reset before startRecoveryFlow, so a previously
                // completed or stopped run does not carry over into the new flow.
                viewModel.discoveryCompleted = false;
                viewModel.discoveryStopped = false;
                viewModel.startRecoveryFlow();
                preferences.setCheckingRequirements(false);
                return;
            } else {
                // 条件不再满足，清除标志并继续检查流程
                Log.w(TAG, "[checkRequirementsAndStartDiscovery] 之前已启动但条件不再满足（权限:" + hasPermission
                        + ", 蓝牙:" + isBluetoothEnabled + "），重新检查");
                // After clearing, execution falls through to the full check with the checking flag
                // set.
                preferences.clearDiscoveryFlag();
            }
        }

        // 设置正在检查标志
        preferences.setCheckingRequirements(true);
        // 记录检查时间
        preferences.prefs.edit().putLong("last_check_time", System.currentTimeMillis()).apply();

        // The finally block clears the checking flag only when has_started_discovery is set. When
        // this method returns to request permissions or to show the Bluetooth dialog, the flag
        // stays set, and later calls return early until it is cleared.
        try {
            // 检查当前测量状态
            RecordingState currentState = (RecordingState) viewModel.measurementState.getValue();
            Log.d(TAG, "[checkRequirementsAndStartDiscovery] 当前测量状态: " + (currentState));

            boolean hasPermissions = PermissionUtils.hasAllPermissions(this);
            Log.d(TAG, "[checkRequirementsAndStartDiscovery] 权限检查结果: " +hasPermissions);

            // Permissions are checked before Bluetooth, so a call shows at most one prompt.
            if (!hasPermissions) {
                Log.w(TAG, "[checkRequirementsAndStartDiscovery] 检查失败：权限不足，准备请求权限");
                requestPermissions();
                return;
            }

            boolean isBluetoothEnabled = viewModel.bluetoothController != null
                    && viewModel.bluetoothController.checkBluetoothState();
            Log.d(TAG, "[checkRequirementsAndStartDiscovery] 蓝牙状态: " + isBluetoothEnabled);

            if (!isBluetoothEnabled) {
                Log.w(TAG, "[checkRequirementsAndStartDiscovery] 检查失败：蓝牙未开启，准备显示蓝牙启用对话框");
                showBluetoothEnableDialog();
                return;
            }

            // 所有条件都满足，开始自动发现
            Log.d(TAG, "[checkRequirementsAndStartDiscovery] ✓ 蓝牙与权限检查通过，启动自动发现");

            // 标记已启动发现（持久化）
            preferences.prefs.edit().putBoolean("has_started_discovery", true).apply();

            // 重置 ViewModel 状态并开始发现
            viewModel.discoveryCompleted = false;
            viewModel.discoveryStopped = false;
            Log.d(TAG, "[checkRequirementsAndStartDiscovery] 启动发现（状态: " + currentState + "）");
            // startRecoveryFlow is called with both discovery flags already reset; the persisted
            // has_started_discovery flag is written just before this.
            viewModel.startRecoveryFlow();

        } finally {
            // 如果成功启动了发现，清除检查标志
            if (preferences.prefs.getBoolean("has_started_discovery", false)) {
                // SharedPreferences.apply updates memory immediately, so the flag written above is
                // already visible here and the checking flag is cleared after a successful start.
                preferences.setCheckingRequirements(false);
            }
            Log.d(TAG, "========== [checkRequirementsAndStartDiscovery] 结束 ==========");
        }
    }

    /**
     * Maps the index to a tag and toolbar layout: 0 is realtime, 1 is stats, and any other value
     * (2, or even -1) is history. The fragment for that tag is added once, then shown while every
     * other fragment is hidden, so each tab keeps its state across switches.
     */
    public final void switchTab(int tabIndex) {

        String tag;

        switch (tabIndex) {

            case 0:
                tag = "realtime";

                //状态栏
                binding.statusBar.setVisibility(View.VISIBLE);

                //工具栏按钮
                binding.layoutToolbarEnd.setVisibility(View.VISIBLE);
                binding.layoutResetDevices.setVisibility(View.VISIBLE);
                binding.layoutScan.setVisibility(View.VISIBLE);
                binding.ivSettings.setVisibility(View.VISIBLE);

                binding.ivDelete.setVisibility(View.GONE);
                binding.ivExport.setVisibility(View.GONE);

                // 检查是否正在连接中，禁用/启用控制按钮
                ActionResult status = (ActionResult) viewModel.blockingState.getValue();
                // Read once when the tab is shown: while a scan is in progress the reset, scan and
                // settings controls are disabled and drawn at 0.45 alpha, otherwise they are
                // enabled at 1.0.
                boolean isScanning = (status != null && status.success);
                float alpha = isScanning ? 0.45f : 1.0f;

                binding.layoutResetDevices.setEnabled(!isScanning);
                binding.layoutResetDevices.setAlpha(alpha);
                binding.layoutScan.setEnabled(!isScanning);
                binding.layoutScan.setAlpha(alpha);
                binding.ivSettings.setEnabled(!isScanning);
                binding.ivSettings.setAlpha(alpha);
                //标题
                binding.toolbar.setTitle(R.string.main_title);
                binding.toolbar.setNavigationIcon(null);
                break;

            case 1:
                tag = "stats";

                //状态栏
                binding.statusBar.setVisibility(View.GONE);

                //工具栏按钮
                binding.layoutToolbarEnd.setVisibility(View.GONE);
                binding.ivDelete.setVisibility(View.GONE);
                binding.ivExport.setVisibility(View.GONE);

                //标题
                binding.toolbar.setTitle(R.string.nav_stats);
                binding.toolbar.setNavigationIcon(R.drawable.ic_back);
                // Selectors 0 and 1 attach separate navigation handlers for the stats and history
                // tabs inside MainClickListener.
                binding.toolbar.setNavigationOnClickListener(new MainClickListener(this, 0));
                break;

            default:
                tag = "history";

                //状态栏
                binding.statusBar.setVisibility(View.GONE);

                //工具栏按钮
                binding.layoutToolbarEnd.setVisibility(View.GONE);
                binding.ivDelete.setVisibility(View.VISIBLE);
                binding.ivExport.setVisibility(View.VISIBLE);

                // 标题
                binding.toolbar.setTitle(R.string.history);
                binding.toolbar.setNavigationIcon(R.drawable.ic_back);
                binding.toolbar.setNavigationOnClickListener(new MainClickListener(this, 1));
                break;

        }

        // 使用 show/hide 保持所有 Fragment 存活

        FragmentManager fragmentController = getSupportFragmentManager();

        // Fragments are looked up by the same tag they were added with, so an existing instance is
        // reused and never added twice.
        Fragment fragment = fragmentController.findFragmentByTag(tag);

        FragmentManager fragmentManager = fragmentController;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment == null) {
            if (tabIndex == 0) {
                fragment = new RealtimeFragment();
            } else if (tabIndex == 1) {
                fragment = new StatsFragment();
            } else {
                fragment = new HistoryFragment();
            }

            // Reached only the first time this tag is used.
            transaction.add(R.id.fragmentContainer, fragment, tag);
        }

        FragmentManager targetFm = fragment.isAdded() ? fragment.getParentFragmentManager() : null;
        FragmentManager manager = fragmentManager;
        // A target fragment that belongs to a different manager throws IllegalStateException and
        // is not queued.
        if (targetFm != null && targetFm != manager) {
            throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment " + fragment.toString() + " is already attached to a FragmentManager.");
        }

        // The target gets operation 5 and every other fragment gets operation 4, matching the show
        // and hide wording of the guards.
        transaction.show(fragment);

        // Hide all other fragments
        for (Fragment other : fragmentManager.getFragments()) {
            if (other != fragment) {
                targetFm = other.getParentFragmentManager();
                if (targetFm != null && targetFm != manager) {
                    throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment " + other.toString() + " is already attached to a FragmentManager.");
                }
                transaction.hide(other);
            }
        }

        // Final call on the transaction, made after all operations have been queued.
        transaction.commit();
    }

    
    
    /**
     * super.onBackPressed is not called, so back never closes the activity by itself and the
     * dialog buttons decide. The count comes from multiDeviceManager, not from the connectedCount
     * LiveData used in onUserLeaveHint.
     */
    @Override
    public final void onBackPressed() {
        Log.d(TAG, "[onBackPressed] 用户按下回退键");

        // 使用实际连接的设备数
        int connectedCount = viewModel.multiDeviceManager.getConnectedDevices().size();

        Log.d(TAG, "[onBackPressed] 实际连接设备数: " + connectedCount);

        if (connectedCount > 0) {
            // 有连接设备，显示后台运行提示
            showBackgroundDialog();
        } else {
            // 没有连接设备，直接退出提示
            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_exit_title)
                    .setMessage(R.string.confirm_exit_message)
                    .setPositiveButton(R.string.export_and_exit, new MainDialogClickListener(this, 5))
                    .setNegativeButton(R.string.exit_directly, new MainDialogClickListener(this, 6))
                    .setCancelable(true)
                    .show();
        }
    }

    @Override
    public final void onUserLeaveHint() {
        // Called when the user leaves through Home or a similar action; a null connectedCount
        // value counts as no devices.
        super.onUserLeaveHint();

        Log.d(TAG, "[onUserLeaveHint] 用户最小化应用, isNavigatingWithinApp=" + isNavigatingWithinApp);
        
        // 检查是否是应用内导航
        if (isNavigatingWithinApp) {
            Log.d(TAG, "[onUserLeaveHint] 应用内导航，跳过后台运行对话框");
            return;
        }

        // 检查是否有连接的设备
        Integer connectedCount = (Integer) viewModel.connectedCount.getValue();
        if (connectedCount != null && connectedCount > 0) {
            showBackgroundDialog();
        }
    }

    /**
     * Each control gets its own MainClickListener selector (2 to 6 here, 0 and 1 in switchTab),
     * because the one listener class serves all of them.
     */
    public final void setupClickListeners() {
        binding.mainTabNav.setOnItemSelectedListener(new MainActivityCallback(this, 9));
        binding.layoutResetDevices.setOnClickListener(new MainClickListener(this, 2));
        binding.layoutScan.setOnClickListener(new MainClickListener(this, 3));
        binding.ivSettings.setOnClickListener(new MainClickListener(this, 4));
        binding.ivDelete.setOnClickListener(new MainClickListener(this, 5));
        binding.ivExport.setOnClickListener(new MainClickListener(this, 6));
    }

    /**
     * Observers are bound to this activity's lifecycle. Each MainActivityCallback selector (3 to 8
     * here, 9 for tab selection, 0 to 2 for the result launchers) chooses the handler for one
     * stream.
     */
    public final void observeViewModel() {

        // 连接设备数
        viewModel.connectedCount.observe(this, new MainActivityCallback(this, 3));

        // 阻塞状态
        viewModel.blockingState.observe(this, new MainActivityCallback(this, 4));

        // 断开事件
        viewModel.disconnectEvents.observe(this, new MainActivityCallback(this, 5));

        // Toast消息
        viewModel.toastEvents.observe(this, new MainActivityCallback(this, 6));

        // 导出文件
        viewModel.exportEvents.observe(this, new MainActivityCallback(this, 7));

        // 测量状态
        viewModel.measurementState.observe(this, new MainActivityCallback(this, 8));
    }

    /**
     * 请求必要的权限（使用新的API）
     */
    public final void requestPermissions() {
        // Builds the runtime permission list by API level and sends it as a single
        // multi-permission request.
        android.util.Log.d(TAG, "========== [requestPermissions] 准备请求权限 ==========");
        android.util.Log.d(TAG, "[requestPermissions] isRequestingPermissions=" + isRequestingPermissions);

        // 如果已经在请求权限中，或者已拥有全部权限，则不再请求
        if (isRequestingPermissions ||
            PermissionUtils.hasAllPermissions(this)) {

            android.util.Log.d(TAG, "[requestPermissions] 跳过权限请求: isRequestingPermissions=" +
                        isRequestingPermissions + ", hasAllPermissions=" +
                        PermissionUtils.hasAllPermissions(this));
            return;
        }

        // Set before launching, so a second call while the system dialog is open returns early.
        isRequestingPermissions = true;

        // 构建需要请求的权限列表
        java.util.List<String> permissions = new java.util.ArrayList<>();

        // 蓝牙权限
        String[] bluetoothPermissions;
        // API 31 and above ask for Bluetooth scan and connect; older versions ask for fine
        // location instead.
        if (Build.VERSION.SDK_INT >= 31) {
            bluetoothPermissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        } else {
            bluetoothPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        }
        for (String perm : bluetoothPermissions) {
            permissions.add(perm);
        }

        // 存储权限
        int sdkInt = Build.VERSION.SDK_INT;
        String[] storagePermissions;
        // Storage: none on API 30 and above, read on 29, read and write below 29. Example totals:
        // API 33 gives scan, connect and notifications (3); API 30 gives location only (1); API 28
        // gives location, read and write (3).
        if (sdkInt >= 30) {
            storagePermissions = new String[0];
        } else if (sdkInt == 29) {
            storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        for (String perm : storagePermissions) {
            permissions.add(perm);
        }

        // 通知权限（Android 13+）
        String[] notificationPermissions;
        if (Build.VERSION.SDK_INT >= 33) {
            notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
        } else {
            notificationPermissions = new String[0];
        }
        for (String perm : notificationPermissions) {
            permissions.add(perm);
        }

        // 发起权限请求
        String[] permissionsArray = permissions.toArray(new String[0]);
        android.util.Log.d(TAG, "[requestPermissions] 发起权限请求: " + permissionsArray.length + " 个权限");
        // Results arrive in the MainActivityCallback with selector 0 attached to this launcher.
        multiplePermissionLauncher.launch(permissionsArray);
    }

    /**
     * 显示后台运行提示
     */
    public final void showBackgroundDialog() {
        // The buttons use MainDialogClickListener selectors 2 (keep running), 3 (pause
        // acquisition) and 4 (exit completely), matching their labels; cancelling the dialog sets
        // off nothing further.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.background_title)
                .setMessage(R.string.background_message)
                .setPositiveButton(R.string.keep_running_background,
                        new MainDialogClickListener(this, 2))
                .setNegativeButton(R.string.pause_acquisition,
                        new MainDialogClickListener(this, 3))
                .setNeutralButton(R.string.exit_completely,
                        new MainDialogClickListener(this, 4))
                .setCancelable(true)
                .create();

        // The window type is changed only when a window exists; the dialog is shown either way.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        }

        dialog.show();
    }

    /**
     * 显示蓝牙启用对话框
     */
    public final void showBluetoothEnableDialog() {
        Log.d(TAG, "========== [showBluetoothEnableDialog] 准备显示蓝牙启用对话框 ==========");
        // The title, message, buttons and non-cancelable flag are all set, the message and flag on
        // the e_2 object from builder.c, before the result of b() is shown.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.bluetooth_disabled_title);
        builder.setMessage(R.string.bluetooth_disabled_message);
        // Selector 0 goes on the enable-Bluetooth button and selector 1 is passed through o();
        // both are handled by MainDialogClickListener.
        builder.setPositiveButton(R.string.enable_bluetooth, new MainDialogClickListener(this, 0));
        builder.setNegativeButton(R.string.cancel, new MainDialogClickListener(this, 1));
        // 不可取消
        builder.setCancelable(false);
        builder.create().show();
        Log.d(TAG, "[showBluetoothEnableDialog] 对话框已显示");
    }

    /**
     * 确保通知权限并启动前台服务
     */
    public final void ensureNotificationPermissionAndStartService() {
        // TIRAMISU is API 33, so inside this branch the array is always the single
        // POST_NOTIFICATIONS entry; on older versions the check is skipped and the service starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 检查通知权限
            String[] notificationPerms;
            if (Build.VERSION.SDK_INT >= 33) {
                notificationPerms = new String[]{"android.permission.POST_NOTIFICATIONS"};
            } else {
                notificationPerms = new String[0];
            }
            boolean hasNotificationPermission = true;
            for (String perm : notificationPerms) {
                int result = ContextCompat.checkSelfPermission(this, perm);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasNotificationPermission = false;
                    break;
                }
            }

            // When the permission is missing, the method returns right after the request and the
            // service is not started here; the result goes to the callback with selector 2.
            if (!hasNotificationPermission) {
                android.util.Log.d(TAG, "[startDataAcquisitionService] 请求通知权限");
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            }
        }

        // 启动前台服务
        startDataAcquisitionService();
    }

    /**
     * 启动前台服务
     */
    public final void startDataAcquisitionService() {
        // startForegroundService needs API 26; any failure is logged and not rethrown, so the
        // caller carries on.
        try {
            startForegroundService(new Intent(this, DataAcquisitionForegroundService.class));
            Log.d("DataAcquisitionService", "[静态方法] 启动前台服务");
            Log.d(TAG,  "[startDataAcquisitionService] 前台服务已启动");
        } catch (Exception e) {
            Log.e(TAG,  "[startDataAcquisitionService] 启动前台服务失败", e);
        }
    }

    /**
     * 停止前台服务
     */
    public final void stopDataAcquisitionService() {
        try {
            // Stopping is sent as an intent with the ACTION_STOP action through startService,
            // which leaves the shutdown to the service; failures are only logged.
            Intent intent = new Intent(this, DataAcquisitionForegroundService.class);
            intent.setAction("com.fennodex.sensordata.ACTION_STOP");
            startService(intent);
            Log.d("DataAcquisitionService", "[静态方法] 停止前台服务");
            Log.d(TAG,  "[stopDataAcquisitionService] 前台服务已停止");
        } catch (Exception e) {
            Log.e(TAG,  "[stopDataAcquisitionService] 停止前台服务失败", e);
        }
    }

    //<editor-fold desc="ActivityResultLauncher 注册">

    /**
     * 权限请求回调（新的API）
     */
    public final ActivityResultLauncher<String[]> multiplePermissionLauncher =
        registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(),
        new MainActivityCallback(this, 0)
);

    /**
     * Activity 结果回调
     */
    public final ActivityResultLauncher<Intent> settingsLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainActivityCallback(this, 1));

    /**
     * 通知权限回调
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new MainActivityCallback(this, 2)
    );
    //</editor-fold>


}
