/*
 * Application entry point. It installs a global crash handler, pulls the auto-export manager out
 * of a lazily built component, publishes itself as the static instance, and applies the saved
 * dark-mode choice. ensureInitialized runs before instance is set and before the manager is
 * checked, and onTerminate shuts down the manager's executor.
 */
package com.fennodex.sensordata;

import inject.Injectable;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.acquisition2.StorageHolder;

import androidx.appcompat.app.AppCompatDelegate;
import app.dialog2.IndexedCallback;

import app.di.ApplicationComponent;
import app.di.ComponentProvider;
import app.di.CrashHandler;

import managers.SingletonLazy;

import java.util.concurrent.ExecutorService;

public class SensorDataApplication extends Application implements Injectable {
    public static SensorDataApplication instance;

    public StorageHolder autoExportManager;

    // 手动注入标志和组件
    public boolean initialized = false;
    /**
     * The component is built on the first getValue call and is shared by getComponent and
     * ensureInitialized.
     */
    public final SingletonLazy delegate = new SingletonLazy(new IndexedCallback(29, this));

    public final void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            // The flag guards only this lookup; the super.onCreate call below still runs on every
            // call to ensureInitialized.
            this.autoExportManager = (StorageHolder) ((ApplicationComponent) (ComponentProvider) delegate.getValue()).fileStore.get();
        }
        super.onCreate();
    }

    @Override
    public final Object getComponent() {
        return delegate.getValue();
    }

    @Override
    public final void onCreate() {
        // 设置未捕获异常处理器
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        Log.d("SensorDataApp", "========== Application onCreate 开始 ==========");

        // 手动注入
        ensureInitialized();

        instance = this;
        Log.d("SensorDataApp", "super.onCreate() 完成");

        // 初始化暗黑模式
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isDarkMode = prefs.getBoolean("dark_mode", false);
            // A stored true selects night mode value 2, and false or a missing key selects 1. Any
            // exception in this block is only logged, so startup continues.
            if (isDarkMode) {
                AppCompatDelegate.setDefaultNightMode(2);
            } else {
                AppCompatDelegate.setDefaultNightMode(1);
            }
            Log.d("SensorDataApp", "暗黑模式初始化成功");
        } catch (Exception e) {
            Log.e("SensorDataApp", "暗黑模式初始化失败", e);
        }

        if (autoExportManager != null) {
            Log.d("SensorDataApp", "AutoExportManager 注入成功");
        } else {
            Log.w("SensorDataApp", "AutoExportManager 为 null");
        }
        Log.d("SensorDataApp", "========== Application onCreate 完成 ==========");
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // 关闭自动导出管理器的线程池
        if (autoExportManager != null) {
            ((ExecutorService) autoExportManager.task.second).shutdown();
        }
    }
}
