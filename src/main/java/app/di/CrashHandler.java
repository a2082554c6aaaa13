/*
 * Handles any exception no thread caught. It writes a fixed opening line, the thread name, the
 * exception class and message, and one log line per stack frame under one tag. It then posts
 * ErrorDialogRunnable to the main thread.
 */
package app.di;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennodex.sensordata.SensorDataApplication;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        final SensorDataApplication application = SensorDataApplication.instance;
        Log.e("SensorDataApp", "========== 全局未捕获异常 ==========");
        Log.e("SensorDataApp", "线程: " + t.getName());
        Log.e("SensorDataApp", "异常类型: " + e.getClass().getName());
        Log.e("SensorDataApp", "异常消息: " + e.getMessage());
        Log.e("SensorDataApp", "堆栈跟踪:");

        for (final StackTraceElement element : e.getStackTrace()) {
            Log.e("SensorDataApp", "  at " + element.toString());
        }

        // The handler runs on the thread that threw, so the follow-up is posted to the main
        // looper. If the main thread threw, its loop has ended, so it is run again here.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ErrorDialogRunnable());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.loop();
        }
    }
}
