/*
 * Holds one shared SingleScheduler instance, created on first class initialization.
 */
package app.codec;

import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;

public abstract class ParserDefaults {
   public static final SingleScheduler instance = new SingleScheduler();
}
