/*
 * Holds one shared NewThreadScheduler instance, created on first class initialization.
 */
package app.codec;

import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;

public abstract class SerializerDefaults {
   public static final NewThreadScheduler instance = new NewThreadScheduler();
}
