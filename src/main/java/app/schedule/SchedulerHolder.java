/*
 * Creates the default Scheduler once, during class initialization, from a SchedulerCallable. A
 * null result or any thrown error goes through ExceptionHelper.wrapOrThrow and is rethrown, so
 * class initialization fails rather than leaving the field null.
 */
package app.schedule;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;

public abstract class SchedulerHolder {
  /**
   * Default Scheduler.
   */
  public static final Scheduler scheduler;

  static {
    SchedulerCallable callable = new SchedulerCallable();
    Scheduler result;
    try {
      result = callable.call();
      if (result == null) {
        throw new NullPointerException("Scheduler Callable returned null");
      }
    } catch (Throwable e) {
      throw ExceptionHelper.wrapOrThrow(e);
    }
    scheduler = result;
  }

  public static Scheduler getScheduler() {
    Scheduler current = scheduler;
    if (current == null) {
      throw new NullPointerException("scheduler == null");
    }
    return current;
  }
}
