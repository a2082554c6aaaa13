/*
 * The Callable that SchedulerHolder runs once to obtain the default Scheduler: the process-wide
 * main-thread HandlerScheduler that MainThreadScheduler builds.
 */
package app.schedule;

import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.Callable;

public final class SchedulerCallable implements Callable<Scheduler> {
  @Override public final Scheduler call() {
    return MainThreadScheduler.mainThread;
  }
}
