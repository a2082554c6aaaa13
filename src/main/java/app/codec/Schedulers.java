/*
 * Creates three shared Scheduler values at class load from RxJava's standard schedulers, in the
 * order RxJava creates them. The field names do not say what they hold: computeScheduler is the
 * single-thread scheduler, ioScheduler the computation pool, and mainScheduler the IO pool. The
 * static block reads the trampoline scheduler and creates a fourth whose result is discarded.
 */
package app.codec;

import io.reactivex.rxjava3.core.Scheduler;

public abstract class Schedulers {
   public static final Scheduler computeScheduler = io.reactivex.rxjava3.schedulers.Schedulers.single();
   public static final Scheduler ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.computation();
   public static final Scheduler mainScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();

   static {
      // Reading it makes sure the trampoline scheduler is initialized.
      io.reactivex.rxjava3.schedulers.Schedulers.trampoline();
      // The result of this call is not stored anywhere.
      io.reactivex.rxjava3.schedulers.Schedulers.newThread();
   }
}
