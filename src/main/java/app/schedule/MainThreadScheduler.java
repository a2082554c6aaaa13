/*
 * Builds one process-wide HandlerScheduler on the main looper when the class initializes, reading
 * SchedulerHolder first so that the default scheduler is created beforehand.
 */
package app.schedule;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * App-side main-thread scheduler holder.
 */
public abstract class MainThreadScheduler {
  public static final HandlerScheduler mainThread;

  static {
    Looper mainLooper = Looper.getMainLooper();
    // Reading the holder's field runs SchedulerHolder's static initializer first.
    Scheduler holderScheduler = SchedulerHolder.scheduler;
    mainThread = new HandlerScheduler(new Handler(mainLooper));
  }

}
