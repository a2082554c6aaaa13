/*
 * Runs on the main thread after CrashHandler posts it. It reads the application instance and
 * writes one error log line.
 */
package app.di;

import android.util.Log;

import com.fennodex.sensordata.SensorDataApplication;

public final class ErrorDialogRunnable implements Runnable {
    @Override
    public final void run() {
        final SensorDataApplication application = SensorDataApplication.instance;
        Log.e("SensorDataApp", "尝试在主线程显示错误对话框");
    }
}
