/*
 * Scheduler bound to one Handler whose messages are always flagged asynchronous, because the
 * constructor fixes async to true. Each worker shares the Handler but tracks its own tasks.
 * scheduleDirect posts without a token and checks no disposed state, so a direct task can be
 * cancelled only through the ScheduledRunnable it returns.
 */
package app.schedule;

import android.os.Handler;
import android.os.Message;

import io.reactivex.rxjava3.core.Scheduler.Worker;
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * A {@link Scheduler} which uses a {@link Handler} to execute actions.
 */
public final class HandlerScheduler extends Scheduler {
  public final Handler handler;
  public final boolean async;

  public HandlerScheduler(Handler handler) {
    this.handler = handler;
    this.async = true;
  }

  @Override public final Worker createWorker() {
    return new HandlerWorker(handler, async);
  }

  @Override public final Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

    Message message = Message.obtain(handler, scheduled);
    if (async) {
      message.setAsynchronous(true);
    }
    handler.sendMessageDelayed(message, unit.toMillis(delay));

    return scheduled;
  }
}
