/*
 * Serves as the view-model-scoped component. It holds the application and service components and,
 * through getHiltInternalFactoryFactory(), packages five view model class names with both
 * components into a DefaultViewModelFactories.InternalFactoryFactory. Each call builds a new key
 * set and a new factory, so nothing is shared between calls.
 */
package app.di;

import app.devices.DeviceCallbacks;
import app.history.HistoryCallbacks;
import app.sensor.callbacks.SensorCallbacks;
import app.sensor.callbacks.SensorStateCallbacks;
import app.settings.listeners.SettingsListener;
import builder.ViewModelFactoryArgs;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ViewModelComponent implements DeviceCallbacks, HistoryCallbacks, SensorCallbacks, SensorStateCallbacks, SettingsListener, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
  public final ApplicationComponent applicationComponent;

  public final ServiceComponent serviceComponent;

  public final ViewModelComponent self = this;

  public ViewModelComponent(ApplicationComponent applicationComponent, ServiceComponent serviceComponentArg) {
    this.applicationComponent = applicationComponent;
    this.serviceComponent = serviceComponentArg;
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    List<String> viewModelKeys = new ArrayList<>(5);
    viewModelKeys.add("com.fennodex.sensordata.ui.device.DeviceListViewModel");
    viewModelKeys.add("com.fennodex.sensordata.ui.history.HistoryViewModel");
    viewModelKeys.add("com.fennodex.sensordata.ui.main.MainViewModel");
    viewModelKeys.add("com.fennodex.sensordata.ui.main.SensorSettingsViewModel");
    viewModelKeys.add("com.fennodex.sensordata.ui.settings.SettingsViewModel");
    // With five keys the third branch always runs here: the list is copied into a HashSet and
    // wrapped read-only. The empty and singleton branches only matter if the list changes size.
    Set<String> keySet = viewModelKeys.isEmpty() ? Collections.<String>emptySet()
        : viewModelKeys.size() == 1 ? Collections.singleton(viewModelKeys.get(0))
        : Collections.unmodifiableSet(new HashSet<>(viewModelKeys));
    ViewModelFactoryArgs factoryArgs = new ViewModelFactoryArgs();
    factoryArgs.applicationComponent = applicationComponent;
    factoryArgs.serviceComponent = serviceComponent;
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keySet, factoryArgs);
  }

  // Builder of a fragment's component.
  @Override
  public final FragmentComponentBuilder fragmentComponentBuilder() {
    return new FragmentComponentBuilder() {
      @Override
      public FragmentComponentBuilder fragment(Fragment fragment) {
        return this;
      }

      @Override
      public FragmentComponent build() {
        return new ComponentHolder(self);
      }
    };
  }
}
