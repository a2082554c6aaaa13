/*
 * Keeps sensor data acquisition running as a foreground service. onCreate injects the batch
 * scheduler and the device manager, posts an ongoing notification on a low-importance channel,
 * takes a partial wake lock, registers a receiver for the pause, resume and stop actions, starts a
 * periodic task on the main thread and resumes the scheduler. The notification buttons send those
 * actions back to this service through onStartCommand, which pauses or resumes the scheduler and
 * rebuilds the notification so its toggle button and device count match. onDestroy undoes this
 * setup, and bound clients all receive the same binder.
 */
package com.fennodex.sensordata.service;

import dagger.hilt.internal.GeneratedComponentManager;

import app.backpress.PeriodicTask;

import app.notification.ActionGroupHelper;
import app.notification.AppearanceHelper;
import app.notification.AuthenticationHelper;
import app.notification.BuilderBasicsHelper;
import app.notification.ChannelBuilderHelper;
import app.notification.ContextualActionHelper;
import app.notification.ExtrasHelper;
import app.notification.GeneratedRepliesHelper;
import app.notification.IconActionHelper;
import app.notification.NotificationAction;
import app.notification.SemanticActionHelper;
import app.notification.NotificationBuilderUtils;

import com.fennodex.sensordata.ui.main.MainActivity;

import app.acquisition2.BatchAcquisition;

import androidx.core.content.ContextCompat;
import app.broadcast.ReceiverCompat;
import app.broadcast.ReceiverCompatApi33;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import binder.AcquisitionBinder;
import binder.GeneratedComponentHolder;

import java.util.Objects;

import app.dialog2.ControlReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.fennodex.sensordata.R;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.collection.ArraySet;

import app.di.ModuleHolder;
import app.di.ApplicationComponent;

import ble.MultiDeviceManager;

/**
 * 前台数据采集服务
 * <p>
 * 以前台服务运行，并申请 WakeLock 防止 CPU 休眠；
 * 通知栏提供暂停/恢复与退出按钮。
 */
public class DataAcquisitionForegroundService extends Service implements GeneratedComponentManager<Object> {

    /** 通知渠道 ID */
    private static final String CHANNEL_ID = "data_acquisition_channel";

    /** 前台服务通知 ID */
    private static final int NOTIFICATION_ID = 1001;

    /** 10 分钟兜底防泄漏 */
    private static final long WAKE_LOCK_TIMEOUT_MS = 10 * 60 * 1000L;

    /**
     * These action strings are used in three places: the service PendingIntents, the receiver's
     * IntentFilter and the dispatch in onStartCommand. They must stay identical in all three, or a
     * button press falls through to the default START_STICKY path and nothing happens.
     */
    private static final String ACTION_PAUSE = "com.fennodex.sensordata.ACTION_PAUSE";
    private static final String ACTION_RESUME = "com.fennodex.sensordata.ACTION_RESUME";
    private static final String ACTION_STOP = "com.fennodex.sensordata.ACTION_STOP";

    /**
     * Built lazily by generatedComponent() and read outside the lock, so it is volatile; a thread
     * that sees it non-null also sees the fully constructed object.
     */
    public volatile ServiceComponentManager componentHolder;
    public final Object lock = new Object();
    /**
     * Guards injectDependencies so the scheduler and device manager are fetched only on the first
     * call, even if that method runs again.
     */
    public boolean injected = false;

    /** 数据采集调度器 */
    public BatchAcquisition scheduler;

    /** 设备管理器，用于在通知中显示已连接设备数 */
    public MultiDeviceManager sensorRepository;

    /**
     * Written only by pauseAcquisition and resumeAcquisition, and only when scheduler is non-null.
     * onCreate always builds the first notification as running, whatever this field holds.
     */
    public boolean isPaused = false;
    /**
     * A single instance handed to every client by onBind.
     */
    public final AcquisitionBinder binder = new AcquisitionBinder();
    /**
     * Created on the first acquireWakeLock call and kept for the service's lifetime. Later calls
     * reuse it rather than creating a new lock.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Bound to the main looper, so keepAliveTask runs on the main thread. onDestroy removes the
     * task through this same handler.
     */
    public Handler keepAliveHandler;

    public PeriodicTask keepAliveTask;

    /**
     * Registered in onCreate for the three control actions and unregistered in onDestroy.
     */
    public final ControlReceiver controlReceiver = new ControlReceiver(1, this);

    // ─── 系统生命周期 ──────────────────────────────────────────────────────────

    @Override
    public final void onCreate() {
        // This has to run first: it sets scheduler and sensorRepository, which the notification
        // count and the resume step at the end of onCreate both read, and it also makes the
        // super.onCreate call.
        injectDependencies();   // 触发依赖注入
        Log.d("DataAcquisitionService", "[onCreate] 前台服务创建");

        // 创建前台服务通知渠道（Android 8.0+ 必须）
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                getResString(R.string.notif_channel_name),
                NotificationManager.IMPORTANCE_LOW  // 低优先级，不干扰用户
        );
        // The badge is turned off, and the low importance keeps the ongoing notification silent.
        channel.setDescription(getResString(R.string.notif_channel_desc));
        channel.setShowBadge(false);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an existing ID does not re-create it, so repeated service starts
        // reuse the same channel.
        if (manager != null) manager.createNotificationChannel(channel);

        // 必须尽快调用 startForeground，否则系统会终止服务
        startForeground(NOTIFICATION_ID, buildNotification(false));

        // This is taken after startForeground, so the service is already foreground while it holds
        // the CPU awake.
        acquireWakeLock();
        IntentFilter filter = new IntentFilter();
        // 暂停/恢复/停止，用于通知栏按钮
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_RESUME);
        filter.addAction(ACTION_STOP);

        // Both paths register the same receiver, filter and flag value; only the helper differs,
        // chosen by API level 33.
        if (Build.VERSION.SDK_INT >= 33) ReceiverCompatApi33.registerReceiver(this, controlReceiver, filter, null, null, 4);
        else ReceiverCompat.registerReceiver(this, controlReceiver, filter, null, null, 4);

        keepAliveHandler = new Handler(Looper.getMainLooper());
        // The task is posted once here, and any later rescheduling happens inside PeriodicTask. It
        // must be removed in onDestroy or it would keep running on the main looper after the
        // service is gone.
        keepAliveTask = new PeriodicTask(11, this);
        keepAliveHandler.post(keepAliveTask);

        // If injection produced no scheduler, the service still runs in the foreground but starts
        // no acquisition.
        if (scheduler != null) {
            scheduler.resumeFromBackground();
            Log.d("DataAcquisitionService", "[onCreate] 已恢复数据采集调度器");
        }
    }

    /**
     * Dispatches the notification actions. Under START_STICKY the system can restart the service
     * with a null intent, so the null check matters. For example, a restart with a null intent
     * skips every branch and simply returns START_STICKY.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DataAcquisitionService", "[onStartCommand] 前台服务启动，startId=" + startId);
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PAUSE.equals(action)) {
                pauseAcquisition();
            } else if (ACTION_RESUME.equals(action)) {
                resumeAcquisition();
            } else if (ACTION_STOP.equals(action)) {
                // 通知栏"退出"按钮 → 直接停止服务
                // onDestroy pauses polling, so the main screen's state is set to paused as pauseAcquisition does.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("measurement_state", "paused").apply();
                stopSelf();
                // START_NOT_STICKY stops the system from recreating the service after the user
                // chose to exit. Any other action returns START_STICKY.
                return START_NOT_STICKY;
            }
        }
        return START_STICKY;
    }

    /**
     * Every bind gets the same AcquisitionBinder. Binding does not start foreground mode; only
     * onCreate does that.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("DataAcquisitionService", "[onDestroy] 前台服务销毁");
        // The lock is released before the rest of teardown, so the CPU is no longer held awake
        // even if a later step throws.
        releaseWakeLock();

        if (keepAliveHandler != null && keepAliveTask != null) {
            keepAliveHandler.removeCallbacks(keepAliveTask);
        }

        // unregisterReceiver throws if the receiver is not registered. Catching it lets teardown
        // go on to pause the scheduler and remove the notification.
        try {
            unregisterReceiver(controlReceiver);
        } catch (Exception e) {
            Log.w("DataAcquisitionService", "[onDestroy] 注销广播接收器失败", e);
        }

        // Pausing stops acquisition once the service ends. Unlike pauseAcquisition, this does not
        // change isPaused or update the notification, because the notification is removed just
        // below.
        if (scheduler != null) scheduler.pauseForBackground();

        // STOP_FOREGROUND_REMOVE drops the foreground notification. The explicit cancel after it
        // also clears any copy posted by updateNotification under the same ID.
        stopForeground(STOP_FOREGROUND_REMOVE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
    }

    // ─── WakeLock 管理：防止 CPU 休眠 ──────────────────────────────────────────

    /**
     * 申请 PARTIAL_WAKE_LOCK，保证 CPU 在屏幕熄灭后仍继续运行。
     * <p>
     * PARTIAL_WAKE_LOCK：只保持 CPU 运行，屏幕可以关闭。
     */
    public final void acquireWakeLock() {
        // Any failure, such as a missing wake-lock permission, is logged and swallowed, so the
        // service keeps running without the lock.
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm == null) return;

            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SensorDataApp:Acquisition");
                // Without reference counting, repeated acquire calls do not stack. One release
                // frees the lock however many times it was acquired.
                wakeLock.setReferenceCounted(false);
            }

            // Read before acquire so the log line appears only on the first acquisition, not on
            // every renewal.
            boolean alreadyHeld = wakeLock.isHeld();
            // Each call resets the timeout to a full 600000 ms (10 × 60 × 1000). If nothing renews
            // it, the lock lapses on its own after ten minutes.
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS); // 续期

            if (!alreadyHeld) {
                Log.d("DataAcquisitionService", "[acquireWakeLock] 已持有 PARTIAL_WAKE_LOCK");
            }
        } catch (Exception e) {
            Log.w("DataAcquisitionService", "[acquireWakeLock] 获取唤醒锁失败", e);
        }
    }

    /** 释放 WakeLock，允许系统在不需要时让 CPU 休眠 */
    private void releaseWakeLock() {
        try {
            // The isHeld check avoids releasing a lock that was never acquired or has already
            // timed out.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                Log.d("DataAcquisitionService", "[releaseWakeLock] 已释放唤醒锁");
            }
        } catch (Exception e) {
            Log.w("DataAcquisitionService", "[releaseWakeLock] 释放唤醒锁失败", e);
        }
    }

    // ─── 暂停/恢复采集 ──────────────────────────────────────────────────────────

    private void pauseAcquisition() {
        // With a null scheduler the action is ignored: isPaused and the notification stay
        // unchanged.
        if (scheduler != null) {
            scheduler.pauseForBackground();
            isPaused = true;
            // The main screen's measurement state follows this stored value.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("measurement_state", "paused").apply();
            updateNotification(true);
            Log.d("DataAcquisitionService", "[pauseAcquisition] 数据采集已暂停");
        }
    }

    /**
     * Mirrors pauseAcquisition. The notification is rebuilt with paused=false, so its toggle
     * switches back to the pause button.
     */
    private void resumeAcquisition() {
        if (scheduler != null) {
            scheduler.resumeFromBackground();
            isPaused = false;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("measurement_state", "recording").apply();
            updateNotification(false);
            Log.d("DataAcquisitionService", "[resumeAcquisition] 数据采集已恢复");
        }
    }

    // ─── 构建和更新通知 ─────────────────────────────────────────────────────────

    /**
     * 更新通知，反映暂停/恢复状态
     * @param paused true=暂停，false=运行中
     */
    public final void updateNotification(boolean paused) {
        // The notification reuses NOTIFICATION_ID, which replaces the foreground notification in
        // place instead of adding a second one.
        Notification notification = buildNotification(paused);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 构建前台服务通知
     * 显示：暂停/恢复、退出按钮、当前状态（运行中/已暂停）、已连接设备数
     *
     * @param paused true=暂停状态，false=运行中
     */
    public final Notification buildNotification(boolean paused) {
        // Tapping the notification opens MainActivity. FLAG_ACTIVITY_NEW_TASK is needed because
        // the launch comes from outside an activity.
        Intent tapIntent = new Intent(this, MainActivity.class);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tapIntent.setAction(Intent.ACTION_MAIN);

        PendingIntent tapPendingIntent = PendingIntent.getActivity(
                this, 0, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // actions always ends up with exactly two entries: the pause or resume toggle, then stop.
        // persons, invisibleActions and people are never filled here, so the code that reads them
        // below finds them empty.
        ArrayList<NotificationAction> actions = new ArrayList<>();
        ArrayList<Object> persons = new ArrayList<>();
        ArrayList<NotificationAction> invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList<String> people = new ArrayList<>();
        notification.icon = R.drawable.ic_launcher_foreground;
        // This sets bit 0x2. It is the only flag set, so below setOngoing gets true while
        // onlyAlertOnce (0x8), autoCancel (0x10) and fullScreen (0x80) get false.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Counts the addresses currently reported as connected, or shows 0 when the device manager
        // was not injected.
        int connectedCount = sensorRepository != null ? sensorRepository.getConnectedAddresses().size() : 0;

        String titleText;
        String contentText;
        if (paused) {
            titleText = getResString(R.string.notif_title_paused);
            // connectedCount is passed as a format argument. For example, with 3 connected devices
            // the string resource's format specifier receives 3.
            contentText = getResString(R.string.notif_text_paused, connectedCount);
        } else {
            titleText = getResString(R.string.notif_title_running);
            contentText = getResString(R.string.notif_text_running, connectedCount);
        }

        // 标题与正文超过 5120 个字符时截断
        CharSequence title = titleText;
        // Texts of 5120 characters or fewer pass through unchanged. A 6000-character title would
        // keep only its first 5120 characters.
        if (title != null && titleText.length() > 5120) {
            title = titleText.subSequence(0, 5120);
        }
        CharSequence text = contentText;
        if (text != null && contentText.length() > 5120) {
            text = contentText.subSequence(0, 5120);
        }

        // Only one toggle button is added, chosen from the requested state. A paused notification
        // offers resume, and a running one offers pause.
        if (paused) {
            actions.add(new NotificationAction(R.drawable.ic_play, getResString(R.string.notif_action_resume),
                    createServicePendingIntent(ACTION_RESUME)));
        } else {
            actions.add(new NotificationAction(R.drawable.ic_pause, getResString(R.string.notif_action_pause),
                    createServicePendingIntent(ACTION_PAUSE)));
        }

        actions.add(new NotificationAction(R.drawable.ic_stop, getResString(R.string.notif_action_stop),
                createServicePendingIntent(ACTION_STOP)));

        new ArrayList<>();
        Bundle extras = new Bundle();
        Notification.Builder builder = ChannelBuilderHelper.createBuilder(this, CHANNEL_ID);
        // Most values copied from notification are defaults of a fresh Notification. The ones that
        // matter are when, icon and the ongoing flag.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0)
                .setAutoCancel((notification.flags & 0x10) != 0).setDefaults(notification.defaults)
                .setContentTitle(title).setContentText(text).setContentInfo(null).setContentIntent(tapPendingIntent)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & 0x80) != 0)
                .setNumber(0).setProgress(0, 0, false);
        IconActionHelper.setLargeIcon(builder, null);
        BuilderBasicsHelper.setPriority(
                BuilderBasicsHelper.setUsesChronometer(BuilderBasicsHelper.setSubText(builder, null), false), -1);

        // 通知栏按钮
        for (NotificationAction action : actions) {
            // The icon is resolved lazily: it is built from iconResId only when no icon is set yet
            // and the ID is non-zero, and the result is stored back on the action.
            if (action.icon == null) {
                int iconResId = action.iconResId;
                if (iconResId != 0) {
                    action.icon = IconCompat.createWithResource(null, "", iconResId);
                }
            }
            IconCompat icon = action.icon;
            Notification.Action.Builder actionBuilder = IconActionHelper.createActionBuilder(
                    icon != null ? icon.toIcon(null) : null, action.title, action.actionIntent);
            // The action's own extras are copied, so the keys written below never change the
            // action's bundle.
            Bundle actionExtras = action.extras != null ? new Bundle(action.extras) : new Bundle();
            boolean allowGeneratedReplies = action.allowGeneratedReplies;
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            int sdkInt = Build.VERSION.SDK_INT;
            GeneratedRepliesHelper.setAllowGeneratedReplies(actionBuilder, allowGeneratedReplies);
            actionExtras.putInt("android.support.action.semanticAction", 0);
            // Semantic actions need API 28, contextual actions API 29 and the authentication flag
            // API 31. On older versions only the extras bundle records these values.
            if (sdkInt >= 28) {
                SemanticActionHelper.setSemanticAction(actionBuilder, 0);
            }
            if (sdkInt >= 29) {
                ContextualActionHelper.setContextual(actionBuilder, false);
            }
            if (sdkInt >= 31) {
                AuthenticationHelper.setAuthenticationRequired(actionBuilder, false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            ActionGroupHelper.addExtras(actionBuilder, actionExtras);
            ActionGroupHelper.addAction(builder, ActionGroupHelper.buildAction(actionBuilder));
        }

        int sdkInt = Build.VERSION.SDK_INT;
        NotificationBuilderUtils.applyShowWhen(builder, true);
        ActionGroupHelper.setLocalOnly(builder, false);
        ActionGroupHelper.setGroup(builder, null);
        ActionGroupHelper.setSortKey(builder, null);
        ActionGroupHelper.setGroupSummary(builder, false);
        AppearanceHelper.setCategory(builder, "service");
        AppearanceHelper.setColor(builder, 0);
        AppearanceHelper.setVisibility(builder, 0);
        AppearanceHelper.setPublicVersion(builder, null);
        AppearanceHelper.setSound(builder, notification.sound, notification.audioAttributes);
        // Below API 28 the people list is merged with person URIs. Both lists are empty here, so
        // people stays empty and no addPerson call follows.
        if (sdkInt < 28) {
            ArrayList<String> personUris = new ArrayList<>(persons.size());
            Iterator<Object> iterator = persons.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
            ArraySet<String> merged = new ArraySet<>(people.size() + personUris.size());
            merged.addAll(personUris);
            merged.addAll(people);
            people = new ArrayList<>(merged);
        }
        if (!people.isEmpty()) {
            for (String person : people) {
                AppearanceHelper.addPerson(builder, person);
            }
        }

        // 车载扩展中的隐藏按钮
        Bundle builderExtras;
        // invisibleActions is empty, so builderExtras ends up null and no car-extension bundle is
        // added.
        if (invisibleActions.size() > 0) {
            builderExtras = new Bundle();
            Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            // Each hidden action is stored under its index as a string key, so the first one goes
            // under "0", the next under "1", and so on.
            for (int index = 0; index < invisibleActions.size(); index++) {
                String key = Integer.toString(index);
                NotificationAction action = invisibleActions.get(index);
                Bundle actionBundle = new Bundle();
                if (action.icon == null) {
                    int iconResId = action.iconResId;
                    if (iconResId != 0) {
                        action.icon = IconCompat.createWithResource(null, "", iconResId);
                    }
                }
                IconCompat icon = action.icon;
                actionBundle.putInt("icon", icon != null ? icon.getResId() : 0);
                actionBundle.putCharSequence("title", action.title);
                actionBundle.putParcelable("actionIntent", action.actionIntent);
                Bundle actionExtras = action.extras != null ? new Bundle(action.extras) : new Bundle();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
                actionBundle.putBundle("extras", actionExtras);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface);
                actionBundle.putInt("semanticAction", 0);
                invisibleBundle.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            builderExtras = null;
        }

        int apiLevel = Build.VERSION.SDK_INT;
        ExtrasHelper.setExtras(builder, builderExtras);
        GeneratedRepliesHelper.setRemoteInputHistory(builder, null);
        ChannelBuilderHelper.setBadgeIconType(builder, 0);
        ChannelBuilderHelper.setSettingsText(builder, null);
        ChannelBuilderHelper.setShortcutId(builder, null);
        ChannelBuilderHelper.setTimeoutAfter(builder, 0L);
        ChannelBuilderHelper.setGroupAlertBehavior(builder, 0);
        // CHANNEL_ID is a non-empty constant, so this always clears sound, defaults, lights and
        // vibration. The channel set up in onCreate decides how the notification alerts.
        if (!TextUtils.isEmpty(CHANNEL_ID)) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        if (apiLevel >= 28) {
            Iterator<Object> iterator = persons.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
        }
        if (apiLevel >= 29) {
            // Calls that need API 29 are gated here. System-generated contextual actions stay
            // allowed, and no bubble is attached.
            ContextualActionHelper.setAllowSystemGeneratedContextualActions(builder, true);
            ContextualActionHelper.setBubbleMetadata(builder, null);
        }
        return BuilderBasicsHelper.build(builder);
    }

    // ─── 工具方法 ───────────────────────────────────────────────────────────────

    public final PendingIntent createServicePendingIntent(String action) {
        Intent intent = new Intent(this, DataAcquisitionForegroundService.class);
        intent.setAction(action);
        // All three PendingIntents use request code 0, but their actions differ, so they stay
        // distinct. FLAG_UPDATE_CURRENT then refreshes each one in place on every rebuild.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * formatArgs fill the resource's format specifiers, as with connectedCount in the notification
     * text. When no arguments are passed, the plain string comes back.
     */
    public final String getResString(int resId, Object... formatArgs) {
        return ContextCompat.getContextForLanguage(this).getResources().getString(resId, formatArgs);
    }

    /**
     * Double-checked locking creates the FragmentTask once even under concurrent calls. Later
     * calls skip the lock because componentHolder is already non-null.
     */
    @Override
    public final Object generatedComponent() {
        // 双重检查锁，延迟创建组件管理器
        if (componentHolder == null) {
            synchronized (lock) {
                if (componentHolder == null) {
                    componentHolder = new ServiceComponentManager(this);
                }
            }
        }
        return componentHolder.generatedComponent();
    }

    /**
     * The result of generatedComponent() is cast to GeneratedComponentHolder and then to
     * ModuleHolder. If the holder is of another type, the cast throws and service creation fails.
     * Note that super.onCreate runs here, outside the injected guard, so it runs on every call.
     */
    public final void injectDependencies() {
        if (!injected) {
            injected = true;
            ModuleHolder entryPoint = (ModuleHolder) (GeneratedComponentHolder) generatedComponent();
            ApplicationComponent sci = entryPoint.applicationComponent;

            // Both services come from the application component's providers. They are fetched once
            // and kept in fields for the rest of the service's life.
            scheduler = (BatchAcquisition) sci.sensorSyncService.get();
            sensorRepository = (MultiDeviceManager) sci.bleManager.get();
        }

        super.onCreate();
    }
}
