/*
 * Wraps a task posted to a Handler. Disposing it removes it from that Handler's queue, and any
 * Throwable the task throws goes to AtResponseParser.reportError instead of escaping run on the
 * Handler's thread.
 */
package app.schedule;

import android.os.Handler;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ScheduledRunnable implements Runnable, Disposable {
  public final Handler handler;
  public final Runnable delegate;
  public volatile boolean disposed; // Tracked solely for isDisposed().

  public ScheduledRunnable(Handler handler, Runnable delegate) {
    this.handler = handler;
    this.delegate = delegate;
  }

  @Override public final void dispose() {
    handler.removeCallbacks(this);
    disposed = true;
  }

  @Override public final boolean isDisposed() {
    return disposed;
  }

  @Override public final void run() {
    try {
      delegate.run();
    } catch (Throwable t) {
      RxJavaPlugins.onError(t);
    }
  }
}
