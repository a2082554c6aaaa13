/*
 * Tracks the state of a screen that measures with several Bluetooth sensors at once. It ties
 * together connection tracking, choice of acquisition strategy, device discovery, serial-number
 * sync, export and teardown. Device events are handled by updateConnectionState, onSensorData and
 * updateDeviceSn, which rebuild deviceStates and connectionStates and then recompute blockingState
 * through updateBlockingState. snSyncDevices, deviceSnMap, scanRequested and resetInProgress are
 * shared by those methods and decide whether a blocking message shows. The constructor restores
 * settings and must call loadAcquisitionMode before restoring trigger and interval, so those
 * settings reach the final strategy. pauseMeasurement, exportAndExit and onCleared each tear down
 * part of the same resources, to different depths.
 */
package com.fennodex.sensordata.ui.main;

import app.acquisition.DaoHolder;
import app.acquisition.SensorLookupCallable;
import app.acquisition.SensorRepository;
import app.acquisition.SensorSetupTask;
import app.acquisition.SequenceRepository;

import android.app.Application;
import android.content.SharedPreferences;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.core.content.ContextCompat;
import androidx.room.RoomSQLiteQuery;

import app.task.QueryFlows;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.acquisition2.AcquisitionLogger;
import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.acquisition2.DataAcquisitionFactory;
import app.acquisition2.DataCollectionService;
import app.acquisition2.DiscoveryPhaseManager;
import app.acquisition2.DiscoveryState;
import app.acquisition2.DiscoveryTimeoutTask;
import app.acquisition2.ParallelAtQuery;
import app.acquisition2.ParallelNotifyAcquisition;
import app.acquisition2.ScanResultCallback;
import app.acquisition2.SensorNameLogger;
import app.acquisition2.StorageManager;

import app.backpress.TimeoutTask;

import app.data.dao.DataPointDao;
import app.data.dao.QueryTask;

import app.export.SheetExporter;

import app.history.LiveDataValueSetter;

import app.protocol.StreamCallbacks;

import app.sensor.callbacks.ActionResult;
import app.sensor.callbacks.CleanupRunnable;
import app.sensor.callbacks.DataResetTask;
import app.sensor.callbacks.DeviceEventCallback;
import io.reactivex.rxjava3.core.Completable;
import app.sensor.callbacks.ExportPayload;
import app.sensor.callbacks.MainViewModelCallback;
import app.sensor.callbacks.RecordingState;
import app.sensor.callbacks.RestartScanTask;
import app.sensor.callbacks.SensorInfo;
import app.sensor.callbacks.SensorListTask;
import app.sensor.callbacks.SensorLookupCallback;
import app.sensor.callbacks.ThresholdConfig;
import app.sensor.callbacks.SensorTimeoutTask;

import app.sensor.ui.ActionHelper;
import app.sensor.ui.SensorNameUtils;
import app.sensor.ui.SensorPrefs;

import ble.BleManager;
import ble.MultiDeviceManager;
import ble.ReconnectManager;
import ble.ReconnectTask;

import fragment.MultiTypeCallback;

import parser.AtResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.AcquisitionMode;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.domain.model.ConnectionStateSummary;
import com.fennodex.sensordata.domain.model.DiscoveryMode;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

/**
 * Collaborators and state are public fields, so the callback classes given this instance can read
 * and change state such as snSyncDevices and resetInProgress directly; the static helpers take the
 * instance as self and work on those same fields.
 */
public class MainViewModel extends AndroidViewModel {

    private static final String TAG = "MainViewModel";

    // 数据量统计订阅（切换 BatchAcquisition 时需重新订阅）
    public Disposable streamSubscription;

    // 当前策略数据流订阅（重新订阅前释放）
    private Disposable dataSubscription;

    /**
     * Every subscription created in this class is added here, and onCleared calls b() on it as its
     * very first step, before any device is disconnected or buffer cleared.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    // 设备状态
    public final MutableLiveData<Map<String, SensorInfo>> deviceStates = new MutableLiveData<>(new HashMap<>());
    // 连接状态
    public final MutableLiveData<Map<String, ConnectionState>> connectionStates = new MutableLiveData<>(new HashMap<>());
    // 连接数量
    public final MutableLiveData<Integer> connectedCount = new MutableLiveData<>(0);
    // 存储模式
    public final MutableLiveData<StorageMode> storageMode = new MutableLiveData<>(StorageMode.MANUAL);
    // 采集模式
    public final MutableLiveData<AcquisitionMode> acquisitionMode = new MutableLiveData<>(AcquisitionMode.SINGLE);
    // 发现模式（单个/批量）
    public final MutableLiveData<DiscoveryMode> discoveryMode = new MutableLiveData<>(DiscoveryMode.SINGLE);
    // 扫描超时时间（秒）
    public final MutableLiveData<Integer> scanTimeout = new MutableLiveData<>(20);
    // 自动存储间隔（秒）
    public final MutableLiveData<Double> autoInterval = new MutableLiveData<>(1.0);
    // 采集触发模式（手动/自动）
    public final MutableLiveData<Boolean> autoTrigger = new MutableLiveData<>(false);
    // 传感器配置
    public final MutableLiveData<Map<String, Sensor>> sensorConfigs = new MutableLiveData<>(new HashMap<>());
    // 传感器名称
    public final MutableLiveData<Map<String, String>> sensorNames = new MutableLiveData<>(new HashMap<>());
    // 导出状态
    public final MutableLiveData<Boolean> exporting = new MutableLiveData<>(false);

    public String currentDeviceAddress = null;

    public volatile boolean resetting = false;

    // 占用设备地址集合
    public final HashSet<String> occupiedDevices = new HashSet<>();

    // 设备离线事件（用于 Toast 提示）
    public final MutableLiveData<String> disconnectEvents = new MutableLiveData<>();

    // 数据量统计
    public final MutableLiveData<Long> dataCount = new MutableLiveData<>(0L);

    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingAddresses = ConcurrentHashMap.newKeySet();

    // 统一阻塞状态
    public final MutableLiveData<ActionResult> blockingState = new MutableLiveData<>(new ActionResult(null, false));
    // 等待 SN 上报的设备集合
    public final Set<String> snSyncDevices = Collections.synchronizedSet(new HashSet<>());
    // 设备地址→SN 映射（用于过滤重复的 SN 更新）
    public final ConcurrentHashMap<String, String> deviceSnMap = new ConcurrentHashMap<>();

    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingDiscovery = ConcurrentHashMap.newKeySet();
    /**
     * The same set under the names the scan handler records found devices in and the phase
     * handler prunes cards by (devices seen in the current scan).
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> discoveredDevices = pendingDiscovery;
    public final ConcurrentHashMap.KeySetView<String, Boolean> scannedDevices = pendingDiscovery;

    // 设备重置中标记（重置期间跳过自动重连）
    public volatile boolean resetInProgress = false;

    public final MutableLiveData toastEvents = new MutableLiveData();

    public final MutableLiveData exportEvents = new MutableLiveData();

    public final HashMap pendingDiscoveryMap = new HashMap();
    /** The same map under the name the device reset clears. */
    public final HashMap cachedEntries = pendingDiscoveryMap;

    public DiscoveryState discoveryPhase = null;
    public boolean started = false;
    /**
     * Set together with recoveryStarted and scanRequested by startRecoveryFlow; while
     * autoConnecting or recoveryStarted is true, later calls to startRecoveryFlow return without
     * doing anything.
     */
    public boolean autoConnecting = false;
    /**
     * Main-looper handler that carries the 12000 ms SN sync timeouts posted by scheduleSnSync;
     * releaseResources removes every pending callback on it, which drops those timeouts on pause
     * or exit.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Together with discoveryStartTime, this records the first non-retry startDiscovery call; a
     * later non-retry call refreshes both only when more than 10000 ms have passed since the
     * recorded time.
     */
    public boolean discoveryStarted = false;
    public long discoveryStartTime = 0L;
    /**
     * True from the moment a scan or recovery is requested until releaseResources clears it; while
     * true and nothing else blocks, updateBlockingState shows the preparing text instead of no
     * block.
     */
    public boolean scanRequested = false;
    public boolean recoveryStarted = false;
    /** Cleared by MainActivity before each startRecoveryFlow; nothing reads them. */
    public boolean discoveryCompleted = false;
    public boolean discoveryStopped = false;
    public long lastDataTime = 0L;

    public final BleManager bluetoothController;
    public final MultiDeviceManager multiDeviceManager;
    public final ReconnectManager reconnectManager;
    public final DaoHolder dataRepository;
    /** dataRepository under the names the history tab's classes use. */
    public final DaoHolder repository;
    public final DaoHolder daoHolder;
    public final SensorRepository sensorRepository;
    public final AcquisitionManager deviceBinder;  // 设备-采集绑定器
    public final DataAcquisitionFactory acquisitionFactory;  // 采集策略工厂
    /**
     * Not final: loadAcquisitionMode replaces it when the factory hands back a different instance,
     * and subscribeDataStream always reads the strategy from this field.
     */
    public DataAcquisition acquisitionStrategy;    // 采集策略实例
    public final DataCollectionService dataBuffer;
    public final StorageManager storageManager;
    public final SheetExporter exportManager;
    public final SensorPrefs preferenceStore;
    /** The same store under the name MainActivity reads. */
    public final SensorPrefs preferences;
    public final SequenceRepository notifier;
    public final AppDatabase database;
    // 测量状态
    public final MutableLiveData<RecordingState> measurementState;
    /** Keeps measurementState in step with measurement_state when the foreground service's notification pauses or resumes. */
    public final SharedPreferences.OnSharedPreferenceChangeListener measurementStateListener;
    // 发现阶段管理器
    public final DiscoveryPhaseManager discoveryPhaseManager;

    /**
     * Wires collaborators, restores persisted settings, forces the measurement state to RECORDING,
     * attaches callbacks and subscriptions, then selects the strategy; the steps after
     * loadAcquisitionMode act on whichever strategy that call left in acquisitionStrategy.
     */
    public MainViewModel(Application application,
                        BleManager bluetoothController,
                        MultiDeviceManager multiDeviceManager,
                        ReconnectManager reconnectManager,
                        DaoHolder dataRepository,
                        SensorRepository sensorRepository,
                        AcquisitionManager deviceBinder,
                        DataAcquisitionFactory acquisitionFactory,
                        DataCollectionService dataBuffer,
                        StorageManager storageManager,
                        SheetExporter exportManager,
                        SensorPrefs preferenceStore,
                        SequenceRepository notifier,
                        AppDatabase database) {
        super(application);
        MutableLiveData<Boolean> bluetoothState = new MutableLiveData<>(Boolean.FALSE);

        this.bluetoothController = bluetoothController;
        this.multiDeviceManager = multiDeviceManager;
        this.reconnectManager = reconnectManager;
        this.dataRepository = dataRepository;
        this.repository = dataRepository;
        this.daoHolder = dataRepository;
        this.sensorRepository = sensorRepository;
        this.deviceBinder = deviceBinder;
        this.acquisitionFactory = acquisitionFactory;
        DataAcquisition createdStrategy;
        // Creation holds the factory's monitor, the same lock that loadAcquisitionMode and
        // exportAndExit take before touching factory.current and currentMode.
        synchronized (acquisitionFactory) {
            Log.d("DataAcquisitionFactory", ">>> [策略创建] create() 调用，使用默认模式: 3");
            createdStrategy = acquisitionFactory.createDefaultAcquisition();
        }
        this.acquisitionStrategy = createdStrategy;
        this.dataBuffer = dataBuffer;
        this.storageManager = storageManager;
        this.exportManager = exportManager;
        this.preferenceStore = preferenceStore;
        this.preferences = preferenceStore;
        this.notifier = notifier;
        this.database = database;

        // 从 SharedPreferences 恢复设置
        StorageMode savedMode = StorageMode.fromValue(preferenceStore.prefs.getString("storage_mode", "manual"));
        // Defaults to 0.25 when nothing is stored; the same value goes to autoInterval and to
        // storageManager.setInterval so both agree, replacing the 1.0 that autoInterval is created
        // with.
        double savedInterval = preferenceStore.prefs.getFloat("auto_interval", 0.25F);
        storageMode.setValue(savedMode);
        autoInterval.setValue(savedInterval);
        storageManager.setMode(savedMode);
        storageManager.setInterval(savedInterval);

        // 读取之前保存的测量状态（仅用于日志），启动时始终为 RECORDING
        boolean savedPaused = "paused".equals(preferenceStore.prefs.getString("measurement_state", "recording"));
        RecordingState savedState = savedPaused ? RecordingState.PAUSED : RecordingState.RECORDING;
        measurementState = new MutableLiveData<>(RecordingState.RECORDING);
        Log.d(TAG, ">>> [初始化] 应用启动，默认设置测量状态为 RECORDING (之前保存的状态: " + savedState + ")");
        // Writes recording back at once, so a paused value saved by an earlier session is
        // overwritten on every start.
        persistMeasurementState(RecordingState.RECORDING);
        measurementStateListener = (prefs, key) -> {
            if ("measurement_state".equals(key)) {
                RecordingState stored = "paused".equals(prefs.getString(key, "recording")) ? RecordingState.PAUSED : RecordingState.RECORDING;
                if (measurementState.getValue() != stored) measurementState.setValue(stored);
            }
        };
        preferenceStore.prefs.registerOnSharedPreferenceChangeListener(measurementStateListener);

        // The multi-device, reconnect and discovery managers each get their own
        // MainViewModelCallback instance bound to this view model.
        multiDeviceManager.listener = new DeviceEventCallback(this);

        // Subscribes to the strategy created above; if loadAcquisitionMode later switches to
        // another instance it calls subscribeDataStream again.
        subscribeDataStream();

        // 订阅传感器列表
        Scheduler ioScheduler = Schedulers.io();
        // Sensor changes are observed on Schedulers.io() and delivered on the main thread to
        // DeviceEventCallback variant 0; subscribeSensorStream adds a second subscription to the
        // same observeSensors source with variants 6 and 7.
        Flowable sensorFlow = sensorRepository.observeSensors().subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread());
        Disposable sensorSubscriber = sensorFlow.subscribe(new MainViewModelCallback(this, 0), new StreamCallbacks(14));
        disposables.add(sensorSubscriber);

        // 订阅数据点表变化
        DataPointDao dao = dataRepository.dao;
        // The query lists data_points newest first, and the table array names data_points for
        // QueryFlows.buildFlow, whose flow feeds DeviceEventCallback variant 5.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM data_points ORDER BY timestamp DESC", 0);
        String[] tables = {"data_points"};
        QueryTask queryTask = new QueryTask(dao, query, 1);
        Flowable dataPointFlow = QueryFlows.buildFlow(dao.__db, tables, queryTask).subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread());
        Disposable dataPointSubscriber = dataPointFlow.subscribe(new MainViewModelCallback(this, 5), new StreamCallbacks(15));
        disposables.add(dataPointSubscriber);

        deviceBinder.start();

        reconnectManager.callback = new DeviceEventCallback(this);

        bluetoothState.setValue(bluetoothController.checkBluetoothState());

        subscribeSensorStream();

        // 加载采集模式设置
        loadAcquisitionMode();

        // 加载采集触发模式
        String savedTriggerMode = preferenceStore.prefs.getString("acquisition_trigger_mode", "manual");
        // Only the exact string auto turns on automatic triggering; any other stored value,
        // including the manual default, leaves it off.
        boolean savedIsAuto = "auto".equals(savedTriggerMode);
        autoTrigger.setValue(savedIsAuto);
        DataAcquisition currentStrategy = acquisitionStrategy;
        // Trigger and interval restore applies only to BatchAcquisition; other strategies keep
        // their own defaults.
        if (currentStrategy instanceof BatchAcquisition) {
            BatchAcquisition batchStrategy = (BatchAcquisition) currentStrategy;
            batchStrategy.setManualTrigger(!savedIsAuto);
            // 恢复查询间隔（毫秒）
            float savedQueryInterval = preferenceStore.prefs.getFloat("acquisition_interval", 0.25F);
            // Seconds become milliseconds with rounding, for example 0.25 s gives
            // Math.round(250.0) = 250 ms, and a stored 0.1f widens to about 100.0000015 and rounds
            // to 100.
            batchStrategy.intervalMs = Math.round(savedQueryInterval * 1000.0);
            // 恢复存储间隔（毫秒）
            float savedMemoryInterval = preferenceStore.prefs.getFloat("storage_interval", 3.0F);
            // The storage interval has its own key and a 3.0 s default, giving 3000 ms, separate
            // from the query interval above.
            batchStrategy.setStorageInterval(Math.round(savedMemoryInterval * 1000.0));
            Log.d(TAG, ">>> [初始化] 采集触发模式: " + savedTriggerMode + ", 查询间隔: " + savedQueryInterval + "秒, 存储间隔: " + savedMemoryInterval + "秒");
        }

        // 初始化发现阶段管理器
        discoveryPhaseManager = new DiscoveryPhaseManager(bluetoothController, multiDeviceManager);
        // Both callback slots get separate MainViewModelCallback instances; updateBlockingState
        // reads discoveryPhaseManager.phaseState, so it depends on this field being assigned.
        discoveryPhaseManager.discoveryCallback = new DeviceEventCallback(this);
        discoveryPhaseManager.uiCallback = new DeviceEventCallback(this);
        Log.d(TAG, ">>> [发现阶段管理器] 初始化完成");
    }

    /**
     * 自动重连：检查重置、蓝牙和用户断开状态后，交给重连管理器延迟重连
     */
    public static void autoReconnect(MainViewModel self, String address) {
        // Checks run from global to per-device: a reset in progress, Bluetooth off, or a
        // user-initiated disconnect each end the attempt with only a log line.
        if (self.resetInProgress) {
            Log.d(TAG, ">>> [自动重连] 设备重置中，跳过重连: " + address);
        } else if (!self.bluetoothController.checkBluetoothState()) {
            Log.w(TAG, ">>> [自动重连] 蓝牙未启用，跳过重连: " + address);
        } else if (self.multiDeviceManager.isUserDisconnected(address)) {
            Log.d(TAG, ">>> [自动重连] 用户主动断开，跳过重连: " + address);
        } else {
            // A null adapter or remote device ends the attempt without queuing a task, so nothing
            // retries from this call.
            BluetoothAdapter adapter = self.bluetoothController.adapter;
            if (adapter == null) {
                Log.e(TAG, ">>> [自动重连] 无法获取蓝牙适配器");
                return;
            }
            BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
            if (remoteDevice == null) {
                Log.e(TAG, ">>> [自动重连] 无法获取设备对象: " + address);
                return;
            }
            Log.d(TAG, ">>> [自动重连] 启动重连任务: " + address);
            // The ReconnectManager checks run here on its public fields: paused during discovery,
            // its own user-disconnect check, and an existing task for the address, which keeps at
            // most one queued task per address.
            ReconnectManager reconnect = self.reconnectManager;
            if (reconnect.paused) {
                Log.d("ReconnectManager", "发现阶段进行中，跳过重连: " + address);
            } else if (reconnect.deviceManager.isUserDisconnected(address)) {
                Log.d("ReconnectManager", "用户主动断开，不启动重连: " + address);
            } else if (reconnect.tasks.containsKey(address)) {
                Log.d("ReconnectManager", "重连任务已存在: " + address);
            } else {
                ReconnectTask task = new ReconnectTask(reconnect, address, remoteDevice);
                reconnect.tasks.put(address, task);
                // The task runs 3000 ms later on the reconnect manager's handler; onCleared
                // cancels such tasks by flagging them and removing them from that handler.
                reconnect.handler.postDelayed(task, 3000L);
                Log.d("ReconnectManager", "启动重连任务: " + address);
            }
        }
    }

    public static void scheduleNextScan(MainViewModel self) {
        // Only logs; this method schedules no scan.
        Log.d(TAG, ">>> [调度下次扫描] 扫描调度器已停止，跳过调度");
    }

    /**
     * 导出并退出测量
     */
    public static void exportAndExit(MainViewModel self, ExportPayload payload) {
        // Buffered data is saved before the state flips to PAUSED and the strategy stops, so
        // readings already collected are written before acquisition ends.
        Log.d(TAG, ">>> [导出并退出] 开始清理数据...");
        Log.d(TAG, ">>> [完全退出重置] 开始重置所有状态...");

        // 1. 保存所有缓冲数据
        self.storageManager.saveAll();

        // 2. 停止采集
        self.measurementState.setValue(RecordingState.PAUSED);
        self.persistMeasurementState(RecordingState.PAUSED);

        if (self.acquisitionStrategy != null) {
            self.acquisitionStrategy.stop();
        }

        // 3. 释放工厂缓存的策略实例
        if (self.acquisitionFactory != null) {
            // Runs under the factory lock so it cannot interleave with loadAcquisitionMode
            // swapping factory.current; currentMode -1 makes the next load see a mode change and
            // create a fresh strategy.
            synchronized (self.acquisitionFactory) {
                if (self.acquisitionFactory.current != null) {
                    self.acquisitionFactory.current.reset();
                    self.acquisitionFactory.current = null;
                    self.acquisitionFactory.currentMode = -1;
                    Log.d("DataAcquisitionFactory", "策略已释放");
                }
            }
            Log.d(TAG, ">>> [完全退出重置] 已释放 DataAcquisitionFactory 缓存策略");
        }

        // 4. 停止重连、清理发现阶段状态并解除设备绑定
        self.releaseResources();
        // By now releaseResources has unpaused reconnects, reset the discovery manager and stopped
        // scanning; the binder is stopped only after that.
        if (self.deviceBinder != null) {
            self.deviceBinder.stop();
            Log.d(TAG, ">>> [完全退出重置] 已解除 DeviceAcquisitionBinder 绑定");
        }

        // 5. 断开所有设备连接，清除所有主动断开标记
        if (self.multiDeviceManager != null) {
            // userDisconnected is cleared only after every device is disconnected; from then on no
            // address counts as user-disconnected in autoReconnect or in the offline check of
            // updateConnectionState.
            self.multiDeviceManager.disconnectAllAndSettle();
            self.multiDeviceManager.userDisconnected.clear();
            Log.d("MultiDeviceManager", "已清除所有用户断开标记");
            Log.d(TAG, ">>> [完全退出重置] 已断开所有设备连接并清除断开标记");
        }

        // 6. 清空连接状态
        self.connectionStates.setValue(new ConcurrentHashMap<>());
        self.connectedCount.setValue(0);
        Log.d(TAG, ">>> [完全退出重置] 所有状态已重置");

        // 7. 在后台清空数据
        CompositeDisposable disposables = self.disposables;
        // DataResetTask variant 4 does the clearing; it is wrapped in a Completable and moved to
        // Schedulers.io(), and the outcome is observed on the main thread by an observer holding
        // AcquisitionLogger and StreamCallbacks handlers.
        DataResetTask resetTask = new DataResetTask(self, 4);
        Completable clearData = Completable.fromAction(resetTask).subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        CallbackCompletableObserver observer = new CallbackCompletableObserver(new StreamCallbacks(25), new AcquisitionLogger(3));
        Objects.requireNonNull(observer, "observer is null");
        // A NullPointerException from subscribing is rethrown as is; any other throwable goes
        // through AtResponseParser.throwIfFatal and onError, then is thrown as a
        // NullPointerException carrying the original as its cause, so callers see one unchecked
        // type.
        try {
            clearData.observeOn(mainThread).subscribe(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            wrapped.initCause(e);
            throw wrapped;
        }
        // Added to disposables so onCleared can end it if the view model is cleared before the
        // reset finishes.
        disposables.add(observer);

        // 8. 重置所有状态
        self.deviceStates.setValue(new HashMap<>());
        self.connectionStates.setValue(new ConcurrentHashMap<>());
        self.sensorConfigs.setValue(new HashMap<>());
        self.sensorNames.setValue(new HashMap<>());
        self.connectedCount.setValue(0);

        // 9. 重置 SequenceRepository
        if (self.notifier != null) {
            self.notifier.reset();
        }

        // 10. 2 秒后（等待 Toast 显示）退出
        Log.d(TAG, ">>> [导出并退出] 清理完成，等待 Toast 显示后退出...");
        // TimeoutTask variant 13 receives the payload and is scheduled 2000 ms ahead on the
        // main thread; everything above has run synchronously by then, except the background data
        // reset, which may still be running.
        AndroidSchedulers.mainThread().scheduleDirect(new TimeoutTask(13, payload), 2000L, TimeUnit.MILLISECONDS);
    }

    /**
     * 重置设备状态为未采集状态
     */
    public static void resetDeviceState(SensorInfo sensor) {
        // Only measured fields are cleared; names, bounds, standard size and address stay, so a
        // reconnecting device keeps its configuration and shows the placeholder time.
        sensor.sampleValue = 0.0;
        sensor.deviceClass = null;
        sensor.lastTimeText = "--:--:--";
        sensor.statusColor = 0;
    }

    /**
     * 根据数据点列表统计传感器摘要
     */
    public static ThresholdConfig buildSensorSummary(Sensor sensor, List<DataPoint> dataList) {
        String deviceId = sensor.getSensorId();
        if (sensor.getName() != null && !sensor.getName().isEmpty()) {
            sensor.getName();
        } else {
            getStringRes(R.string.sensor_name_prefix, deviceId);
        }

        ThresholdConfig summary = new ThresholdConfig();
        // operators starts empty, so a null or empty list yields a summary with no operators and
        // every count and statistic left at 0.
        summary.operators = "";

        if (dataList != null && !dataList.isEmpty()) {
            summary.operators = AtResponseParser.formatAddresses(dataList);

            int total = dataList.size();
            Double standardSizeValue = sensor.getStandardSize();
            Double upperBoundValue = sensor.getUpperBound();
            Double lowerBoundValue = sensor.getLowerBound();
            // Thresholds are standard plus offset, with each missing part taken as 0; for
            // standardSize 10.0 and upperBound 0.5 the upper threshold is 10.5.
            double upperThreshold = (standardSizeValue != null ? standardSizeValue : 0.0)
                    + (upperBoundValue != null ? upperBoundValue : 0.0);
            double lowerThreshold = (standardSizeValue != null ? standardSizeValue : 0.0)
                    + (lowerBoundValue != null ? lowerBoundValue : 0.0);

            int accepted = 0;
            double maxValue = -Double.MAX_VALUE;
            int rejectedHigh = 0;
            int rejectedLow = 0;
            double sumValue = 0.0;
            double minValue = Double.MAX_VALUE;

            // Every point adds to sum, min and max whatever its tolerance; the classification
            // below is exclusive, so accepted plus rejectedHigh plus rejectedLow equals total.
            for (DataPoint p : dataList) {
                double value = p.value;
                sumValue += value;
                if (value > maxValue) maxValue = value;
                if (value < minValue) minValue = value;

                // The stored inTolerance flag alone decides acceptance; only rejected points are
                // compared with upperThreshold, and anything not above it counts as low.
                if (p.inTolerance) {
                    accepted++;
                    continue;
                }
                if (value > upperThreshold) {
                    rejectedHigh++;
                    continue;
                }
                // Example with upper threshold 10.5: a rejected 10.7 counts as high, while a
                // rejected 9.8 counts as low, as does a rejected 10.5 exactly, since the test is
                // strictly greater.
                rejectedLow++;
            }

            summary.totalCount = total;
            summary.inToleranceCount = accepted;
            summary.aboveUpperCount = rejectedHigh;
            // aboveUpperCount receives the high rejections and belowLowerCount the low ones.
            summary.belowLowerCount = rejectedLow;
            summary.average = total > 0 ? sumValue / total : 0.0;
            summary.max = maxValue != -Double.MAX_VALUE ? maxValue : 0.0;
            summary.min = minValue != Double.MAX_VALUE ? minValue : 0.0;
            // Percentage of accepted points, for example 3 accepted of 4 gives 75.0; total is at
            // least 1 inside this block, so the zero branches of these ternaries never apply here.
            summary.passRate = total > 0 ? accepted * 100.0 / total : 0.0;
        }

        return summary;
    }

    /**
     * Resolves the resource through ContextCompat.getContextForLanguage(SensorDataApplication.instance), so static callers
     * need no Context argument; args fill the resource's format placeholders.
     */
    public static String getStringRes(int resId, Object... args) {
        return ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(resId, args);
    }

    /**
     * 解析传感器显示名称。
     * 优先 name（传感器名称），其次 workpieceName（工件名称）。
     */
    public static String resolveSensorName(Sensor s) {
        // Returns null for a null sensor or when neither field passes SensorNameUtils.isValidMac;
        // name is checked before workpieceName and the returned value is trimmed.
        if (s == null) return null;
        if (SensorNameUtils.isValidMac(s.name)) return SensorNameUtils.trimOrEmpty(s.name);
        if (SensorNameUtils.isValidMac(s.workpieceName)) return SensorNameUtils.trimOrEmpty(s.workpieceName);
        return null;
    }

    /**
     * 启动采集：在 IO 线程等待设备协议就绪后启动
     */
    public final void startAcquisition(ArrayList<String> mac) {
        // An empty list returns at once; a PAUSED state also returns, so nothing starts until the
        // state leaves PAUSED.
        if (mac.isEmpty()) return;

        // 检查是否处于暂停状态
        if (measurementState.getValue() == RecordingState.PAUSED) {
            Log.d(TAG, ">>> [采集启动] 测量已暂停，跳过");
            return;
        }

        // Copied so the list used by the background wait and by the completion callback does not
        // change if the caller later modifies mac.
        ArrayList<String> allDevices = new ArrayList<>(mac);
        Log.d(TAG, ">>> [采集启动] 等待设备协议就绪，目标数: " + allDevices.size());

        // SensorListTask variant 1 runs through Single.fromCallable on Schedulers.io(), off the
        // calling thread, and its outcome reaches MultiTypeCallback variant 10 on the main thread
        // together with the same device list.
        SensorListTask waitTask = new SensorListTask(this, allDevices, 1);
        Single startup = Single.fromCallable(waitTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Disposable startupObserver = startup.subscribe(new MultiTypeCallback(this, 10, allDevices), new StreamCallbacks(23));
        disposables.add(startupObserver);
    }

    /**
     * 更新连接数量
     */
    public final void updateConnectedCount() {
        // A null map gives a count of 0 directly; otherwise the count is derived the same way
        // updateConnectionState does.
        Map<String, ConnectionState> states = connectionStates.getValue();
        if (states == null) {
            connectedCount.postValue(0);
            return;
        }

        updateConnectionSummary(states);
    }

    /**
     * Only the connected count is passed on; the occupied count is read from the summary but not
     * kept.
     */
    public final void updateConnectionSummary(Map<String, ConnectionState> states) {
        ConnectionStateSummary summary = ConnectionStateSummary.fromStates(states);

        // 更新连接数量 LiveData（用于 UI 显示）
        connectedCount.postValue(summary.getConnectedCount());

        summary.getConnectedCount();
        summary.getOccupiedCount();
    }

    /**
     * 更新连接状态（同步更新 connectionStates、deviceStates 和连接数量）
     *
     * 【占用保护】设备当前为 OCCUPIED 时，只允许转为 OCCUPIED/CONNECTED/DISCONNECTED/FAILED
     */
    public final void updateConnectionState(String deviceId, ConnectionState status) {
        // ========== 1. 更新 connectionStates ==========
        Map<String, ConnectionState> currentStates = connectionStates.getValue();
        // A missing map starts empty; an existing map is changed in place and handed back to
        // connectionStates, unlike deviceStates below, which gets a new HashMap each time.
        if (currentStates == null) {
            currentStates = new HashMap<>();
        }
        ConnectionState oldStatus = currentStates.get(deviceId);
        // Example: OCCUPIED to CONNECTING returns here, so neither map nor the count changes;
        // OCCUPIED to DISCONNECTED passes and is handled like any other change.
        if (oldStatus == ConnectionState.OCCUPIED &&
            status != ConnectionState.OCCUPIED &&
            status != ConnectionState.CONNECTED &&
            status != ConnectionState.DISCONNECTED &&
            status != ConnectionState.FAILED) {
            Log.w(TAG, ">>> [占用保护] 设备 " + deviceId + " 当前 OCCUPIED，不允许转为 " + status);
            return;
        }

        currentStates.put(deviceId, status);
        connectionStates.postValue(currentStates);

        // The count is recomputed from the whole map on every accepted change rather than adjusted
        // by one, so repeated identical states cannot make it drift.
        updateConnectionSummary(currentStates);

        // ========== 2. 更新 deviceStates ==========
        Map<String, SensorInfo> currentDevices = deviceStates.getValue();
        if (currentDevices == null) {
            currentDevices = new HashMap<>();
        }

        SensorInfo sensor = currentDevices.get(deviceId);
        // An occupied address gets a card only once it reaches CONNECTED; otherwise the method
        // returns after connectionStates was already updated, so the state is recorded with no
        // card and no offline event.
        if (sensor == null) {
            // 【占用保护】如果设备已占用，不创建卡片条目
            if (occupiedDevices.contains(deviceId) && status != ConnectionState.CONNECTED) {
                Log.d(TAG, ">>> [占用保护] 设备 " + deviceId + " 已被占用，不创建卡片条目（状态: " + status + "）");
                return;
            }
            sensor = new SensorInfo(deviceId);
            currentDevices.put(deviceId, sensor);
            Log.d(TAG, ">>> [状态同步] 创建新设备条目: " + deviceId);
        }

        // The SensorInfo object is changed in place, so the previous deviceStates map, which holds
        // the same object, sees the new state too; only the outer map is new.
        sensor.connectionState = status;

        // 设备断开或失败时，重置设备状态（未采集状态）
        if (status == ConnectionState.DISCONNECTED || status == ConnectionState.FAILED) {
            resetDeviceState(sensor);
        }

        // 使用新的 HashMap 触发 LiveData 更新
        deviceStates.postValue(new HashMap<>(currentDevices));

        Log.d(TAG, ">>> [状态同步] 设备 " + deviceId + ": " + oldStatus + " -> " + status);

        // ========== 检测设备离线（用户主动断开的除外） ==========
        if (oldStatus == ConnectionState.CONNECTED &&
            (status == ConnectionState.DISCONNECTED || status == ConnectionState.FAILED) &&
            !multiDeviceManager.userDisconnected.contains(deviceId)) {
            // Fires only on a change from CONNECTED to DISCONNECTED or FAILED for an address not
            // in userDisconnected; a device that goes from CONNECTING to FAILED raises no event.
            disconnectEvents.postValue("设备离线: " + deviceId);
            Log.w(TAG, ">>> [离线检测] 设备 " + deviceId + " 从 " + oldStatus + " 变为 " + status);
        }
    }

    /**
     * 处理设备主动上报的传感器数据
     */
    public final void onSensorData(String mac, SensorData sensorData) {
        // Works on a copy of the current map, so the map already handed out is not modified.
        Map<String, SensorInfo> existingDevices = deviceStates.getValue();
        Map<String, SensorInfo> currentDevices;
        if (existingDevices != null) {
            currentDevices = new HashMap<>(existingDevices);
        } else {
            currentDevices = new HashMap<>();
        }

        SensorInfo oldSensor = currentDevices.get(mac);
        // 创建新对象复制旧数据
        SensorInfo sensor = new SensorInfo(mac);
        if (oldSensor != null) {
            sensor.defaultName = oldSensor.defaultName;
            sensor.customName = oldSensor.customName;
            sensor.address = oldSensor.address;
            sensor.upperBound = oldSensor.upperBound;
            sensor.lowerBound = oldSensor.lowerBound;
            sensor.standardSize = oldSensor.standardSize;
        }

        // 设备主动上报序列号
        if (SensorNameUtils.isNotBlank(sensorData.getDeviceSn())) {
            // A non-blank SN in the report replaces the copied address and ends the SN wait for
            // this device; the updateBlockingState call at the end then sees it as resolved.
            sensor.address = sensorData.getDeviceSn();
            snSyncDevices.remove(mac);                     // 移除等待，解除阻塞
        }

        // Counted as connected only when the manager reports it connected and the user has not
        // disconnected it; otherwise the previous state is kept, or DISCONNECTED for a device seen
        // for the first time.
        if (multiDeviceManager.isConnected(mac) && !multiDeviceManager.userDisconnected.contains(mac)) {
            sensor.connectionState = ConnectionState.CONNECTED;
        } else if (oldSensor != null) {
            // 未连接：保留上一次状态
            sensor.connectionState = oldSensor.connectionState;
        } else {
            sensor.connectionState = ConnectionState.DISCONNECTED;
        }

        sensor.sampleValue = sensorData.getValue();
        long timestamp = sensorData.getTimestamp();
        // Pattern HH:mm:ss.SSS in the default locale, for example 14:03:07.125; a new formatter is
        // created on every call.
        sensor.lastTimeText = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date(timestamp));
        // displayAddress holds the measurement unit and deviceClass the raw value, the same field
        // use applySensorConfig follows when it writes the unit into displayAddress.
        sensor.displayAddress = sensorData.getMeasurementUnit();
        sensor.deviceClass = sensorData.getRawValue();

        // 计算状态颜色
        sensor.statusColor = AtResponseParser.toStatusColor(AtResponseParser.toleranceLevel(
            sensorData.getValue(), sensor.standardSize, sensor.upperBound, sensor.lowerBound));

        // The color above was computed from the standardSize and bounds copied from the previous
        // entry; until applySensorConfig has filled those, the color depends on whatever that
        // entry held.
        currentDevices.put(mac, sensor);
        deviceStates.postValue(currentDevices);

        // Re-evaluated here because an SN in this report may have ended the last pending SN wait.
        updateBlockingState();

        Log.d(TAG, ">>> [设备主动数据] UI已更新: " + mac + " = " + sensorData.getValue());
    }

    /**
     * 订阅传感器流
     */
    public final void subscribeSensorStream() {
        // Second subscription to observeSensors: each emission is mapped through flatMapSingle with
        // DeviceEventCallback variant 6 and Integer.MAX_VALUE as maxConcurrency, and results reach
        // variant 7 on the main thread.
        Flowable sensors = sensorRepository.observeSensors().subscribeOn(Schedulers.io());
        MainViewModelCallback mapper = new MainViewModelCallback(this, 6);
        Flowable flow = sensors.flatMapSingle(mapper, false, Integer.MAX_VALUE).observeOn(AndroidSchedulers.mainThread());
        Disposable sub = flow.subscribe(new MainViewModelCallback(this, 7), new StreamCallbacks(16));
        disposables.add(sub);
    }

    /**
     * 等待所有目标设备协议初始化完成（阻塞方法，须在 IO 线程调用）。
     * 在 20 秒 deadline 内每 300ms 检查一次。
     * 返回已就绪的设备列表（超时时可能为空）。
     */
    public final ArrayList<String> waitForProtocolReady(List<String> targets) throws InterruptedException {
        // Polls every 300 ms against a 20000 ms deadline, so about 67 checks at most; the early
        // return needs every target ready in the same pass and hands back a copy of targets.
        long deadline = System.currentTimeMillis() + 20000L;
        MultiDeviceManager manager;
        while (true) {
            long now = System.currentTimeMillis();
            manager = multiDeviceManager;
            if (now >= deadline) {
                break;
            }
            // An empty list never returns early: it sleeps through the full 20 seconds and then
            // returns an empty list.
            if (targets != null && !targets.isEmpty()) {
                boolean allReady = true;
                for (String mac : targets) {
                    if (!manager.isReady(mac)) {
                        allReady = false;
                        break;
                    }
                }
                if (allReady) {
                    Log.d(TAG, ">>> [采集启动] 全部设备协议就绪");
                    return new ArrayList<>(targets);
                }
            }
            Thread.sleep(300L);
        }
        // After the deadline one final pass collects whichever targets are ready, so a partial
        // result such as 2 of 3 is possible and callers must handle an empty list.
        ArrayList<String> ready = new ArrayList<>();
        for (String mac : targets) {
            if (manager.isReady(mac)) {
                ready.add(mac);
            }
        }
        Log.w(TAG, ">>> [采集启动] 协议就绪等待超时，已就绪: "
                + ready.size() + "/" + targets.size());
        return ready;
    }

    /**
     * 等待单个设备协议初始化完成（阻塞方法，须在 IO 线程调用）。
     * 在 20 秒 deadline 内轮询。
     */
    public final boolean waitForDeviceReady(String mac) throws InterruptedException {
        // Same 20000 ms deadline and 300 ms poll as waitForProtocolReady; a last check at the
        // deadline decides the result, so a device ready just in time still returns true.
        long deadline = System.currentTimeMillis() + 20000L;
        while (true) {
            long now = System.currentTimeMillis();
            MultiDeviceManager manager = multiDeviceManager;
            if (now >= deadline) {
                return manager.isReady(mac);
            }
            if (manager.isReady(mac)) {
                return true;
            }
            // An interrupt during the sleep ends the wait by throwing InterruptedException to the
            // caller.
            Thread.sleep(300L);
        }
    }

    /**
     * Teardown order: subscriptions end first, then the auto-storage timer, device connections,
     * reconnect tasks, strategy, data buffers and finally the binder.
     */
    @Override
    public final void onCleared() {
        this.disposables.dispose();
        preferenceStore.prefs.unregisterOnSharedPreferenceChangeListener(measurementStateListener);
        // 停止自动存储
        storageManager.stopAuto();

        // 断开所有设备
        MultiDeviceManager manager = multiDeviceManager;
        // shutdown runs before the per-address disconnects; the addresses are copied into a list
        // first, so the loop does not walk the live map while entries change.
        manager.shutdown();
        ConcurrentHashMap connections = manager.connections;
        for (Object address : new ArrayList<>(connections.keySet())) {
            manager.disconnect((String) address);
        }
        Log.d("MultiDeviceManager", "断开所有设备");
        connections.clear();
        manager.userDisconnected.clear();

        // 取消所有重连任务
        ReconnectManager reconnect = this.reconnectManager;
        ConcurrentHashMap tasks = reconnect.tasks;
        // Removing from a ConcurrentHashMap while iterating its key set is allowed; each removed
        // task is flagged cancelled and its pending post removed from its manager's handler.
        for (Iterator iterator = tasks.keySet().iterator(); iterator.hasNext();) {
            String address = (String) iterator.next();
            ReconnectTask task = (ReconnectTask) tasks.remove(address);
            if (task != null) {
                task.cancelled = true;
                task.manager.handler.removeCallbacks(task);
            }
        }
        Log.d("ReconnectManager", "取消所有重连任务");
        // removeCallbacksAndMessages(null) then drops anything else still queued on the reconnect
        // handler.
        reconnect.handler.removeCallbacksAndMessages(null);

        // 重置采集策略
        if (acquisitionStrategy != null) {
            acquisitionStrategy.reset();
        }
        // 清空数据缓存
        if (dataBuffer != null) {
            dataBuffer.latestData.clear();
            dataBuffer.pendingSensors.clear();
        }
        // 停止设备管理器
        if (deviceBinder != null) {
            deviceBinder.stop();
        }
    }

    /**
     * 更新设备SN（同步更新 SensorInfo 和数据库）
     */
    public final void updateDeviceSn(String deviceId, String serialNumber) {
        // 空值校验
        if (!SensorNameUtils.isNotBlank(serialNumber)) return;

        // 收到 SN 后解除阻塞等待
        snSyncDevices.remove(deviceId);

        // The in-memory update runs even when the SN equals the cached one; only the database
        // write further down is deduplicated.
        Map<String, SensorInfo> current = deviceStates.getValue();
        if (current != null) {
            SensorInfo sensor = current.get(deviceId);
            if (sensor != null) {
                // 仅当 SN 发生变化时才触发 LiveData 更新
                boolean snChanged = !serialNumber.equals(sensor.address)
                                 || !serialNumber.equals(sensor.defaultName);
                // address and defaultName both take the SN, and customName too while it is still a
                // default name, the same rule applySensorConfig follows.
                sensor.address = serialNumber;
                sensor.defaultName = serialNumber;
                // customName 为默认名称时升级为 SN 显示
                if (SensorNameUtils.isDefaultName(sensor.customName)) {
                    sensor.customName = serialNumber;
                }
                // When neither field differed, no new map is created, since the object already
                // holds the same values.
                if (snChanged) {
                    deviceStates.postValue(new HashMap<>(current));
                }
            }
        }

        // SN 更新后立即重新评估阻塞状态
        updateBlockingState();

        // 以下逻辑仅在 SN 真正变化时执行（防重复数据库写入）
        String oldSn = deviceSnMap.get(deviceId);
        // deviceSnMap dedupes writes: a second call with the same SN for the same address returns
        // here, while a different SN replaces the entry and writes again.
        if (serialNumber.equals(oldSn)) return;
        deviceSnMap.put(deviceId, serialNumber);

        // 写入数据库
        SensorRepository repo = sensorRepository;
        String trimmedSn = SensorNameUtils.trimOrEmpty(serialNumber);
        Completable update;
        // Only a trimmed SN that passes SensorNameUtils.isValidMac gets a SensorSetupTask; any
        // other value uses Completable.complete() instead, so no SensorSetupTask runs.
        if (!SensorNameUtils.isValidMac(trimmedSn)) {
            update = Completable.complete();
        } else {
            update = Completable.fromAction(new SensorSetupTask(repo, deviceId, trimmedSn, 0));
        }
        Completable scheduled = update.subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // Both handlers receive deviceId and the logger also gets the SN; subscription errors
        // below are wrapped the same way as in exportAndExit.
        CallbackCompletableObserver dbObserver = new CallbackCompletableObserver(new SensorLookupCallback(this, deviceId, 6),
                new SensorNameLogger(1, deviceId, serialNumber));
        Objects.requireNonNull(dbObserver, "observer is null");
        try {
            scheduled.observeOn(mainThread).subscribe(dbObserver);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            wrapped.initCause(e);
            throw wrapped;
        }
        disposables.add(dbObserver);
    }

    /**
     * 调度 SN 同步超时：12 秒后移除仍在等待 SN 的设备，防止永久阻塞。
     */
    public final void scheduleSnSync(String address) {
        // The address is added before the 12000 ms SensorTimeoutTask is posted, so the blocking
        // state computed right after already sees it; releaseResources removes pending timeouts
        // along with everything else on mainHandler.
        snSyncDevices.add(address);
        SensorTimeoutTask timeoutRunnable = new SensorTimeoutTask(this, address, 0);
        mainHandler.postDelayed(timeoutRunnable, 12000L);
        // updateBlockingState drops the address again at once unless deviceStates already shows it
        // CONNECTED with a blank address.
        updateBlockingState();
    }

    /**
     * 导出历史数据
     */
    public final void exportHistoryData(ExportPayload callback) {
        Log.d(TAG, ">>> [导出并退出] 开始导出历史数据...");
        // A null mode exports as SINGLE; the row limit comes from max_export_rows, defaulting to
        // 100000.
        AcquisitionMode mode = acquisitionMode.getValue();
        AcquisitionMode exportMode = mode == null ? AcquisitionMode.SINGLE : mode;
        int maxRows = preferenceStore.prefs.getInt("max_export_rows", 100000);
        // ActionHelper variant 13 wraps the caller's callback and is what exportManager.export
        // calls back.
        ActionHelper onExported = new ActionHelper(this, callback, 13);
        exportManager.export(onExported, exportMode, maxRows);
    }

    /**
     * 加载采集模式、发现模式和扫描超时设置，并切换采集策略
     */
    public final void loadAcquisitionMode() {
        // These three settings come from the application's default SharedPreferences, not from
        // preferenceStore.prefs used elsewhere in this class.
        Application application = getApplication();
        String defaultMode = AcquisitionMode.SINGLE.getValue();
        AcquisitionMode mode = AcquisitionMode.fromValue(PreferenceManager.getDefaultSharedPreferences(application)
                .getString("acquisition_mode", defaultMode));
        acquisitionMode.setValue(mode);
        Application application1 = getApplication();
        String defaultDiscovery = DiscoveryMode.SINGLE.getValue();
        DiscoveryMode discovery = DiscoveryMode.fromValue(PreferenceManager.getDefaultSharedPreferences(application1)
                .getString("discovery_mode", defaultDiscovery));
        discoveryMode.setValue(discovery);
        Application application2 = getApplication();
        int timeout = PreferenceManager.getDefaultSharedPreferences(application2).getInt("scan_timeout", 20);
        scanTimeout.setValue(timeout);
        Log.d(TAG, ">>> [采集模式切换] 业务模式: " + mode.getValue()
                + " (技术模式=" + mode.toTechnicalMode() + ")");

        // The whole selection runs under the factory lock shared with the constructor and
        // exportAndExit.
        DataAcquisitionFactory factory = this.acquisitionFactory;
        synchronized (factory) {
            int technicalMode = mode.toTechnicalMode();
            // A business-mode change is detected only when a previous mode exists; on the first
            // load the factory's mode is null, so an unchanged technical mode causes no restart.
            boolean businessModeChanged = factory.acquisitionMode != null && factory.acquisitionMode != mode;
            factory.acquisitionMode = mode;
            ArrayList devices = factory.deviceManager.getConnectedDevices();
            Log.d("DataAcquisitionFactory", ">>> [采集模式切换] 业务模式: " + mode.getValue()
                    + " → 技术模式: " + DataAcquisitionFactory.modeName(technicalMode)
                    + ", 当前模式: " + (factory.currentMode >= 0 ? DataAcquisitionFactory.modeName(factory.currentMode) : "未设置")
                    + ", 业务模式变化: " + businessModeChanged);
            // Example: two business modes that map to the same technical mode, with a strategy
            // present, make the factory restart on the connected devices; the same business mode
            // again does nothing.
            if (factory.currentMode == technicalMode && factory.current != null) {
                if (businessModeChanged) {
                    factory.restart(devices);
                } else {
                    Log.d("DataAcquisitionFactory", ">>> [采集模式切换] 模式未改变，跳过处理");
                }
            } else {
                // The old strategy is reset and cleared only when the technical mode differs; if
                // current was null nothing is released and a new one is created.
                if (factory.current != null && factory.currentMode != technicalMode) {
                    Log.d("DataAcquisitionFactory", ">>> [采集模式切换] 模式改变，释放旧策略: "
                            + DataAcquisitionFactory.modeName(factory.currentMode) + " -> "
                            + DataAcquisitionFactory.modeName(technicalMode));
                    factory.current.reset();
                    factory.current = null;
                    factory.currentMode = -1;
                }
                switch (technicalMode) {
                    case 0:
                        factory.current = factory.createBasicStrategy();
                        break;
                    case 1:
                        factory.current = new ParallelNotifyAcquisition(factory.deviceManager);
                        break;
                    case 2:
                        factory.current = factory.createParallelAtQuery();
                        break;
                    case 3:
                        Log.d("DataAcquisitionFactory", ">>> [策略创建] 使用 Hilt 单例 SynchronizedBatchAcquisition");
                        // Mode 3 reuses factory.batchAcquisition instead of building a new object;
                        // its intervalMs is reset here from factory.queryIntervalMs and its settle
                        // delay set to 500 ms.
                        factory.synchronizedAcquisition.intervalMs = factory.intervalMs;
                        BatchAcquisition batch = factory.batchAcquisition;
                        batch.deviceTimeoutMs = 500L;
                        factory.current = batch;
                        break;
                    default:
                        Log.w("DataAcquisitionFactory", "未知技术模式: " + technicalMode + "，使用默认: PARALLEL_AT_QUERY");
                        factory.current = factory.createParallelAtQuery();
                        // An unknown value falls back to mode 2, and 2, not the unknown value, is
                        // stored in currentMode.
                        technicalMode = 2;
                        break;
                }
                factory.currentMode = technicalMode;
                Log.d("DataAcquisitionFactory", ">>> [采集模式切换] 创建采集策略: "
                        + DataAcquisitionFactory.modeName(technicalMode));
                // A new strategy starts immediately only when the device manager reports connected
                // devices; otherwise it stays idle until started elsewhere.
                if (!devices.isEmpty()) {
                    Log.d("DataAcquisitionFactory", ">>> [采集模式切换] 有设备连接，启动采集");
                    factory.current.start(devices);
                }
            }
        }

        // 协调策略自带的存储逻辑与 StorageManager 自动存储定时器
        DataAcquisition current = this.acquisitionFactory.getCurrentAcquisition();
        // BatchAcquisition and ParallelAtQuery get the StorageManager timer stopped; for any other
        // strategy it is resumed, and only when the storage mode is AUTO.
        if (!(current instanceof BatchAcquisition) && !(current instanceof ParallelAtQuery)) {
            if (storageMode.getValue() == StorageMode.AUTO) {
                Log.d(TAG, ">>> [存储协调] 策略不带存储逻辑，尝试恢复 StorageManager 自动存储定时器");
                storageManager.resumeAuto();
            }
        } else {
            Log.d(TAG, ">>> [存储协调] 策略自带存储逻辑，关闭 StorageManager 自动存储定时器");
            storageManager.stopAuto();
        }
        // Compared by identity: a restart or reuse of the same object keeps the existing
        // subscription, and only a different instance triggers subscribeDataStream.
        if (current != null && current != acquisitionStrategy) {
            Log.d(TAG, ">>> [采集模式切换] 检测到新策略实例，重新订阅数据流");
            acquisitionStrategy = current;
            subscribeDataStream();
            Log.d(TAG, ">>> [采集模式切换] 已重新订阅新策略的数据流");
        }
        Log.d(TAG, ">>> [采集模式加载] 业务模式: " + mode.getValue()
                + ", 发现模式: " + discovery.getValue() + ", 扫描超时: " + timeout + "秒");
    }

    /**
     * 加载设备详情：内存中已有 SN 时直接返回，否则从数据库读取。
     *
     * @param deviceId 设备 MAC 地址
     */
    public final void loadDeviceDetails(String deviceId) {
        // 先检查内存中 SensorInfo 是否已有 SN
        Map<String, SensorInfo> currentDevices = deviceStates.getValue();
        SensorInfo existingSensor = (currentDevices != null) ? currentDevices.get(deviceId) : null;
        // A non-blank address in memory means the SN is already known, so the device leaves
        // snSyncDevices and no database lookup runs.
        if (existingSensor != null && SensorNameUtils.isNotBlank(existingSensor.address)) {
            snSyncDevices.remove(deviceId);
            return;
        }

        // 从数据库获取传感器 SN
        SensorRepository repo = sensorRepository;
        // SensorLookupCallable variant 1 runs on Schedulers.io(); its outcome arrives on the main
        // thread at SensorLookupCallback variants 2 and 3 and CleanupRunnable variant 1, all bound
        // to deviceId.
        SensorLookupCallable lookup = new SensorLookupCallable(repo, deviceId, 1);
        Maybe lookupMaybe = Maybe.fromCallable(lookup);
        Scheduler ioScheduler = Schedulers.io();
        Objects.requireNonNull(ioScheduler, "scheduler is null");
        Maybe subscribed = lookupMaybe.subscribeOn(ioScheduler);
        Maybe observed = subscribed.observeOn(AndroidSchedulers.mainThread());
        Disposable loadObserver = observed.subscribe(new SensorLookupCallback(this, deviceId, 2),
                new SensorLookupCallback(this, deviceId, 3), new CleanupRunnable(this, deviceId, 1));
        disposables.add(loadObserver);
    }

    /**
     * 应用传感器配置到设备
     */
    public final void applySensorConfig(String deviceId, String sn, Sensor dbSensor) {
        Map<String, SensorInfo> currentDevices = deviceStates.getValue();

        // 创建新 Map 以触发更新
        Map<String, SensorInfo> newDevices = (currentDevices != null)
                ? new HashMap<>(currentDevices)
                : new HashMap<>();

        // A missing entry gets a new SensorInfo, so configuration can arrive before any connection
        // or data event for the device.
        SensorInfo sensor = newDevices.get(deviceId);
        if (sensor == null) {
            sensor = new SensorInfo(deviceId);
        }

        sensor.address = sn;
        sensor.defaultName = sn;
        // 仅在用户未自定义名称时更新 customName
        if (SensorNameUtils.isDefaultName(sensor.customName)) {
            sensor.customName = sn;
        }

        // 从数据库配置加载参数
        if (dbSensor != null) {
            // 工件名称优先
            if (dbSensor.workpieceName != null && !dbSensor.workpieceName.trim().isEmpty()) {
                // A non-blank workpieceName always replaces customName, whether it held the SN or
                // a name the user chose.
                sensor.customName = dbSensor.workpieceName;
            } else if (SensorNameUtils.isDefaultName(sensor.customName)) {
                sensor.customName = sn;
            }

            // 上/下限（相对值）
            if (dbSensor.upperBound != null) sensor.upperBound = dbSensor.upperBound;
            // Null database values leave the bounds and standard size already in memory in place
            // instead of clearing them.
            if (dbSensor.lowerBound != null) sensor.lowerBound = dbSensor.lowerBound;
            // 标准值
            if (dbSensor.standardSize != null) sensor.standardSize = dbSensor.standardSize;

            // 测量单位
            if (dbSensor.measurementUnit != null && !dbSensor.measurementUnit.isEmpty()) {
                sensor.displayAddress = dbSensor.measurementUnit;
            }
        }

        newDevices.put(deviceId, sensor);

        // Written as a new map; onSensorData later copies these bounds and the standard size into
        // each fresh SensorInfo it builds.
        this.deviceStates.postValue(newDevices);
    }

    /**
     * 首次进入时启动历史设备恢复流程
     */
    public final void startRecoveryFlow() {
        // Every condition must hold: not already auto-connecting, Bluetooth on,
        // AtResponseParser.hasRequiredPermissions true, no scan requested and recovery not yet
        // started.
        if (!autoConnecting && bluetoothController.checkBluetoothState()
                && AtResponseParser.hasRequiredPermissions(getApplication())
                && !scanRequested && !recoveryStarted) {
            // Flags are set before any background work, so a second call returns early; reconnects
            // are paused before the blocking state is recomputed, and scanRequested makes it show
            // the preparing text.
            autoConnecting = true;
            recoveryStarted = true;
            scanRequested = true;
            reconnectManager.setPaused(true);
            updateBlockingState();

            // observeMaxSequence runs on Schedulers.io(), is mapped by DeviceEventCallback
            // variant 1 and passed with variant 2 to doOnSuccess; variants 3 and 4 receive the
            // outcome on the main thread.
            Single history = sensorRepository.observeMaxSequence();
            Scheduler ioScheduler = Schedulers.io();
            Single subscribed = history.subscribeOn(ioScheduler);
            Single mapped = subscribed.map(new MainViewModelCallback(this, 1)).observeOn(ioScheduler);
            Single recovery = mapped.doOnSuccess(new MainViewModelCallback(this, 2)).observeOn(AndroidSchedulers.mainThread());
            Disposable recoveryObserver = recovery.subscribe(new MainViewModelCallback(this, 3), new MainViewModelCallback(this, 4));
            disposables.add(recoveryObserver);

            Log.d(TAG, ">>> [首次进入] 已启动历史设备恢复流程");
        }
    }

    /**
     * 暂停测量：保存缓冲数据、停止采集并释放发现阶段资源
     */
    public final void pauseMeasurement() {
        MutableLiveData<RecordingState> state = measurementState;
        // Already PAUSED returns at once, so saveAll and the stops are not repeated.
        if (state.getValue() == RecordingState.PAUSED) {
            return;
        }
        // Saved before stopping, so data already buffered is stored.
        storageManager.saveAll();

        state.setValue(RecordingState.PAUSED);
        persistMeasurementState(RecordingState.PAUSED);

        // 停止采集策略
        if (acquisitionStrategy != null) {
            acquisitionStrategy.stop();
        }

        AcquisitionManager binder = this.deviceBinder;
        // When the binder marks collection active, the factory's current strategy is stopped as
        // well, which may be the instance already stopped above, and the flag is cleared.
        if (binder.acquiring) {
            DataAcquisition currentModel = binder.acquisitionFactory.getCurrentAcquisition();
            if (currentModel != null) {
                currentModel.stop();
            }
            binder.acquiring = false;
            Log.d("DeviceAcquisitionBinder", "采集已停止，状态已重置");
        }

        // releaseResources unpauses reconnects and clears discovery and SN state, so devices that
        // drop while paused can still be reconnected by autoReconnect.
        releaseResources();

        Log.d(TAG, "测量已暂停");
    }

    /**
     * 根据发现阶段、连接状态和 SN 同步状态更新阻塞提示
     */
    public final void updateBlockingState() {
        // A null phase is treated as IDLE.
        DiscoveryState phase = (DiscoveryState) discoveryPhaseManager.phaseState.getValue();
        if (phase == null) {
            phase = DiscoveryState.IDLE;
        }
        String message;
        // Priority: SCANNING or resetInProgress show the scanning text, CONNECTING shows the
        // connecting text; only after those are connecting devices, pending SNs and scanRequested
        // checked.
        if (phase == DiscoveryState.SCANNING) {
            message = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.blocking_scanning);
        } else if (resetInProgress) {
            message = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.blocking_scanning);
        } else if (phase == DiscoveryState.CONNECTING) {
            message = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.blocking_connecting);
        } else {
            message = null;
            boolean resolved = false;
            // 非采集/空闲阶段：有设备正在连接时阻塞
            if (phase != DiscoveryState.COLLECTING && phase != DiscoveryState.IDLE) {
                // Outside COLLECTING and IDLE, a single device in CONNECTING is enough to show the
                // connecting text.
                Map<String, SensorInfo> devices = deviceStates.getValue();
                if (devices != null) {
                    for (SensorInfo info : devices.values()) {
                        if (info.connectionState == ConnectionState.CONNECTING) {
                            message = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.blocking_connecting);
                            resolved = true;
                            break;
                        }
                    }
                }
            }
            // 已连接但尚未收到 SN 的设备保持阻塞，其余等待项清除
            if (!resolved) {
                // Pending SN entries are pruned as a side effect: an entry whose device is
                // CONNECTED with a non-blank address, or is not CONNECTED at all, is removed; the
                // first CONNECTED device with a blank address stops the loop.
                Set<String> pending = snSyncDevices;
                if (!pending.isEmpty()) {
                    Map<String, SensorInfo> devices = deviceStates.getValue();
                    if (devices != null) {
                        Iterator<String> iterator = pending.iterator();
                        while (iterator.hasNext()) {
                            SensorInfo info = devices.get(iterator.next());
                            // Example: pending A and B, both CONNECTED, A with an address and B
                            // without: A is removed, B stays and the text is blocking_sn_sync.
                            if (info != null && info.connectionState == ConnectionState.CONNECTED) {
                                if (SensorNameUtils.isNotBlank(info.address)) {
                                    iterator.remove();
                                    continue;
                                }
                                message = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.blocking_sn_sync);
                                resolved = true;
                                break;
                            }
                            iterator.remove();
                        }
                    } else {
                        // With no deviceStates map every pending SN wait is dropped.
                        pending.clear();
                    }
                }
            }
            if (!resolved) {
                // With nothing else pending, a requested scan still blocks with the preparing text
                // until releaseResources clears scanRequested.
                if (scanRequested) {
                    message = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.blocking_preparing);
                } else {
                    message = null;
                }
            }
        }
        ActionResult newState;
        if (message != null) {
            newState = new ActionResult(message, true);
        } else {
            newState = new ActionResult(null, false);
        }
        ActionResult oldState = blockingState.getValue();
        // Published only when the flag or the text differs, so repeated calls with the same
        // outcome emit nothing new.
        if (oldState == null || oldState.success != newState.success || !Objects.equals(oldState.message, newState.message)) {
            blockingState.postValue(newState);
        }
    }

    /**
     * 启动设备发现流程
     */
    public final void startDiscovery(boolean retry) {
        // The timeout is forced to 20 seconds on scanTimeout and on the discovery manager before
        // the mode is looked at.
        int timeout = 20;
        scanTimeout.setValue(20);
        discoveryPhaseManager.scanTimeoutSeconds = 20;

        // 防抖：首次调用或距上次超过10秒才设标志
        if (!retry) {
            long now = System.currentTimeMillis();
            // Example: a non-retry call 8 s after the recorded start leaves discoveryStartTime
            // unchanged, at 12 s it moves to now; retry calls never touch either field.
            if (!discoveryStarted || (now - discoveryStartTime) > 10000L) {
                discoveryStarted = true;
                discoveryStartTime = now;
            }
        }
        // scanRequested is set and reconnects paused before scanning starts, so
        // updateBlockingState shows at least the preparing text; autoReconnect checks the
        // reconnect manager's paused field.
        scanRequested = true;
        reconnectManager.setPaused(true);
        updateBlockingState();

        DiscoveryMode mode = discoveryMode.getValue();
        // A null mode is passed through as is; the branch below treats anything other than SINGLE,
        // null included, as batch discovery.
        discoveryPhaseManager.discoveryMode = mode;

        // 批量模式使用已保存的扫描超时时间
        if (mode == DiscoveryMode.LINKED) {
            // Only LINKED mode reads scanTimeout back and sets totalOps to 4; SINGLE keeps 20
            // seconds and the previous totalOps.
            scanTimeout.setValue(PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt("scan_timeout", timeout));
            if (scanTimeout.getValue() != null) {
                timeout = scanTimeout.getValue();
            }
            discoveryPhaseManager.scanTimeoutSeconds = timeout;
            discoveryPhaseManager.targetDeviceCount = 4;
            Log.d(TAG, ">>> [发现流程] 批量模式，扫描超时: " + timeout + "秒");
        }

        reconnectManager.setPaused(true);

        DiscoveryPhaseManager manager = discoveryPhaseManager;
        if (manager.discoveryMode == DiscoveryMode.SINGLE) {
            Log.d("DiscoveryPhaseManager", ">>> [单个发现模式] 开始设备发现，超时: " + manager.scanTimeoutSeconds + "秒");
            // Single mode gives the scan itself a duration of scanTimeoutSeconds times 1000, for
            // example 20000 ms, and posts DiscoveryTimeoutTask variant 1 with the same delay.
            manager.deviceManager.releaseStaleConnections();
            manager.setPhase(DiscoveryState.SCANNING);
            manager.scanStartTime = System.currentTimeMillis();
            manager.foundDevices.clear();
            manager.deviceInfo.clear();
            manager.connectQueue.clear();
            manager.connectedDevices.clear();
            manager.supplementScheduled = false;
            manager.connectPhase = null;
            manager.bleManager.startScan(new ScanResultCallback(manager, 0), manager.scanTimeoutSeconds * 1000L);
            manager.handler.postDelayed(new DiscoveryTimeoutTask(manager, 1), manager.scanTimeoutSeconds * 1000L);
        } else {
            Log.d("DiscoveryPhaseManager", ">>> [批量发现模式] 开始批量设备发现");
            // Batch mode also zeroes connectedCount and failedCount, starts the scan with 0L
            // instead of a duration, and posts DiscoveryTimeoutTask variant 0 after
            // scanTimeoutSeconds times 1000 ms.
            manager.deviceManager.releaseStaleConnections();
            manager.setPhase(DiscoveryState.SCANNING);
            manager.scanStartTime = System.currentTimeMillis();
            manager.foundDevices.clear();
            manager.deviceInfo.clear();
            manager.connectQueue.clear();
            manager.connectedDevices.clear();
            manager.supplementScheduled = false;
            manager.launchedCount = 0;
            manager.rejectedCount = 0;
            manager.connectPhase = null;
            manager.bleManager.startScan(new ScanResultCallback(manager, 1), 0L);
            manager.handler.postDelayed(new DiscoveryTimeoutTask(manager, 0), manager.scanTimeoutSeconds * 1000L);
        }
    }

    public final void persistMeasurementState(RecordingState state) {
        String value;
        // Anything other than PAUSED, null included, is stored as recording; apply writes in the
        // background and returns at once.
        if (state == RecordingState.PAUSED) {
            value = "paused";
        } else {
            value = "recording";
        }
        preferenceStore.prefs.edit().putString("measurement_state", value).apply();
        Log.d(TAG, "测量状态已持久化: " + value);
    }

    public final void requestRestart() {
        // Only hands RestartScanTask variant 1 to the main thread; the method does no other
        // work.
        AndroidSchedulers.mainThread().scheduleDirect(new RestartScanTask(this, 1));
    }

    /**
     * 设置采集触发模式
     * @param isAuto true=自动存储，false=手动存储
     */
    public final void setAutoTrigger(boolean isAuto) {
        autoTrigger.setValue(isAuto);

        // 只有 BatchAcquisition 策略支持存储模式切换
        DataAcquisition currentStrategy = acquisitionStrategy;
        // The cast happens only for a BatchAcquisition, but the preference is saved in every case,
        // under the key the constructor reads at startup.
        if (currentStrategy instanceof BatchAcquisition) {
            ((BatchAcquisition) currentStrategy).setManualTrigger(!isAuto);
            Log.d(TAG, ">>> 存储模式切换: " + (isAuto ? "自动存储" : "手动存储"));
        }

        // 保存到SharedPreferences
        String triggerMode = isAuto ? "auto" : "manual";
        preferenceStore.prefs.edit().putString("acquisition_trigger_mode", triggerMode).apply();
    }

    /**
     * 设置导出状态
     */
    public final void setExporting(boolean value) {
        exporting.setValue(value);
    }

    /** setExporting(false) under the names the history tab's delete steps leave edit mode by. */
    public final void setLoading(boolean value) {
        setExporting(value);
    }

    public final void setDeleting(boolean value) {
        setExporting(value);
    }

    /** loadAcquisitionMode under the name the history tab calls on resume. */
    public final void loadAcquisitionSettings() {
        loadAcquisitionMode();
    }

    /**
     * 订阅当前采集策略的数据流（BatchAcquisition 另外订阅数据量统计）
     */
    public final void subscribeDataStream() {
        // The count subscription kept in streamSubscription gets i() before a new one is made;
        // only the count subscription is tracked there, while the data subscription is tracked in
        // dataSubscription and removed from disposables before a new one is made.
        Disposable previous = streamSubscription;
        if (previous != null) {
            previous.dispose();
        }
        DataAcquisition strategy = acquisitionStrategy;
        CompositeDisposable disposables = this.disposables;
        if (strategy instanceof BatchAcquisition) {
            FlowableProcessor commitSink = ((BatchAcquisition) strategy).commitSink;
            // The count flow wraps commitSink with buffer size Flowable.bufferSize() and feeds
            // dataCount through LiveDataValueSetter variant 2.
            int bufferSize = Flowable.bufferSize();
            Flowable countFlow = commitSink.onBackpressureBuffer(bufferSize);
            LiveDataValueSetter countSetter = new LiveDataValueSetter(dataCount, 2);
            Disposable countSubscriber = countFlow.subscribe(countSetter, new StreamCallbacks(17));
            streamSubscription = countSubscriber;
            disposables.add(countSubscriber);
        }
        Log.d(TAG, ">>> [数据流] 设置数据回调，strategy=" + acquisitionStrategy.getClass().getSimpleName());
        if (dataSubscription != null) {
            disposables.remove(dataSubscription);
        }
        Flowable dataFlow = acquisitionStrategy.getPipeline();
        // Items from dataStream pass StreamCallbacks 18 in doOnSubscribe and StreamCallbacks 19 in
        // doOnNext before reaching DeviceEventCallback variant 8.
        Flowable filtered = dataFlow.doOnSubscribe(new StreamCallbacks(18));
        Flowable observed = filtered.doOnNext(new StreamCallbacks(19));
        Disposable dataSubscriber = observed.subscribe(new MainViewModelCallback(this, 8));
        dataSubscription = dataSubscriber;
        disposables.add(dataSubscriber);
    }

    public final void releaseResources() {
        // Removes every pending mainHandler callback, including SensorTimeoutTask entries from
        // scheduleSnSync, before the SN sets are cleared below.
        mainHandler.removeCallbacksAndMessages(null);
        // Reconnects are unpaused here, undoing the pause set by startDiscovery and
        // startRecoveryFlow.
        reconnectManager.setPaused(false);

        // 清理发现阶段管理器状态
        discoveryPhaseManager.reset();
        bluetoothController.stopScan();

        // 重置本地标志
        discoveryStarted = false;
        // With scanRequested false the final updateBlockingState no longer shows the preparing
        // text; recoveryStarted and autoConnecting are not reset here, so startRecoveryFlow still
        // returns early afterwards.
        scanRequested = false;
        snSyncDevices.clear();  // 清空等待 SN 的设备集合
        deviceSnMap.clear();    // 清空 SN 缓存
        // 重置 UI 阻塞状态
        updateBlockingState();
    }

    /*
     * The names other classes call these methods by: reconnectDevice is autoReconnect,
     * logScanCancelled is scheduleNextScan, requestDeviceSn is scheduleSnSync, refreshDeviceList is
     * requestRestart, processSensorBatch is waitForProtocolReady, exportHistory is
     * exportHistoryData and applyDeviceSettings re-reads the modes with loadAcquisitionMode.
     */
    public static void reconnectDevice(MainViewModel self, String address) {
        autoReconnect(self, address);
    }

    public static void logScanCancelled(MainViewModel self) {
        scheduleNextScan(self);
    }

    public final void requestDeviceSn(String address) {
        scheduleSnSync(address);
    }

    public final void refreshDeviceList() {
        requestRestart();
    }

    public final ArrayList<String> processSensorBatch(List<String> targets) throws InterruptedException {
        return waitForProtocolReady(targets);
    }

    public final void exportHistory(ExportPayload payload) {
        exportHistoryData(payload);
    }

    public final void applyDeviceSettings() {
        loadAcquisitionMode();
    }
}
