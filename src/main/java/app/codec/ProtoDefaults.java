/*
 * Holds one shared ComputationScheduler instance, created on first class initialization.
 */
package app.codec;

import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;

public abstract class ProtoDefaults {
   public static final ComputationScheduler instance = new ComputationScheduler();
}
