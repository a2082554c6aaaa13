/*
 * Holds one shared IoScheduler instance, created on first class initialization.
 */
package app.codec;

import io.reactivex.rxjava3.internal.schedulers.IoScheduler;

public abstract class CodecDefaults {
   public static final IoScheduler instance = new IoScheduler();
}
