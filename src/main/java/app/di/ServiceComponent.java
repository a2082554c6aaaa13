/*
 * Holds the ApplicationComponent it is created from and one provider, built in the constructor by
 * passing a ServiceProviderFactory to DoubleCheck.provider.
 */
package app.di;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class ServiceComponent implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
  public final ApplicationComponent applicationComponent;

  public final ServiceComponent self = this;

  public final Provider serviceProvider;

  public ServiceComponent(ApplicationComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
    this.serviceProvider = DoubleCheck.provider(new ServiceProviderFactory());
  }

  // Builder of the per-activity component.
  @Override
  public final ActivityComponentBuilder activityComponentBuilder() {
    return new ActivityComponentBuilder() {
      @Override
      public ActivityComponentBuilder activity(Activity activity) {
        return this;
      }

      @Override
      public ActivityComponent build() {
        return new ViewModelComponent(applicationComponent, self);
      }
    };
  }

  @Override
  public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return (ActivityRetainedLifecycle) serviceProvider.get();
  }
}
