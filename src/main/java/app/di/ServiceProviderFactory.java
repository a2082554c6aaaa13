/*
 * Each get() call returns a newly constructed RetainedLifecycleImpl and keeps no state.
 */
package app.di;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;

import javax.inject.Provider;

public final class ServiceProviderFactory implements Provider {
  @Override
  public final Object get() {
    return new RetainedLifecycleImpl();
  }
}
