/*
 * Worker that runs tasks on a Handler's thread. Every message it posts carries the worker itself
 * as a token, so dispose can drop all of this worker's pending tasks with one removal call,
 * without touching other workers that share the Handler.
 */
package app.schedule;

import android.os.Handler;
import android.os.Message;

import io.reactivex.rxjava3.core.Scheduler.Worker;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;

public final class HandlerWorker extends Worker {

  public final Handler handler;
  public final boolean async;
  public volatile boolean disposed;

  public HandlerWorker(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  @Override public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    if (disposed) {
      return EmptyDisposable.INSTANCE;
    }

    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

    Message message = Message.obtain(handler, scheduled);
    message.obj = this; // Used as token for batch disposal of this worker's runnables.
    if (async) {
      message.setAsynchronous(true);
    }
    // The delay is converted with toMillis, which truncates, so a sub-millisecond delay becomes
    // zero.
    handler.sendMessageDelayed(message, unit.toMillis(delay));

    // Re-check disposal state for removing in case we were racing a call to dispose().
    if (disposed) {
      // Only this task is removed, and the caller gets an empty disposable because the work will
      // not run.
      handler.removeCallbacks(scheduled);
      return EmptyDisposable.INSTANCE;
    }

    return scheduled;
  }

  @Override public final void dispose() {
    disposed = true;
    handler.removeCallbacksAndMessages(this);
  }

  @Override public final boolean isDisposed() {
    return disposed;
  }
}
