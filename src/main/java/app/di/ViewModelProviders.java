/*
 * Creates one ViewModelSwitchingProvider per screen view model, fixing ids 0 to 4 in the same
 * order as the class names in ViewModelComponent.getHiltInternalFactoryFactory(). The providers
 * are stored unwrapped, so each get() builds a fresh view model.
 */
package app.di;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

public final class ViewModelProviders implements dagger.hilt.android.components.ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
  public final ViewModelSwitchingProvider deviceListViewModelProvider;

  public final ViewModelSwitchingProvider historyViewModelProvider;

  public final ViewModelSwitchingProvider mainViewModelProvider;

  public final ViewModelSwitchingProvider sensorSettingsViewModelProvider;

  public final ViewModelSwitchingProvider settingsViewModelProvider;

  public ViewModelProviders(ApplicationComponent applicationComponent,
      ServiceComponent serviceComponent) {
    // Each id must match the case in ViewModelSwitchingProvider.get() that builds the view model
    // this field is named for.
    this.deviceListViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 0);
    this.historyViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 1);
    this.mainViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 2);
    this.sensorSettingsViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 3);
    this.settingsViewModelProvider = new ViewModelSwitchingProvider(applicationComponent, 4);
  }

  // Keyed by the class name that HiltViewModelFactory looks up.
  @Override
  public final Map<String, Provider<ViewModel>> getHiltViewModelMap() {
    Map<String, Provider<ViewModel>> map = new HashMap<>(5);
    map.put("com.fennodex.sensordata.ui.device.DeviceListViewModel", deviceListViewModelProvider);
    map.put("com.fennodex.sensordata.ui.history.HistoryViewModel", historyViewModelProvider);
    map.put("com.fennodex.sensordata.ui.main.MainViewModel", mainViewModelProvider);
    map.put("com.fennodex.sensordata.ui.main.SensorSettingsViewModel", sensorSettingsViewModelProvider);
    map.put("com.fennodex.sensordata.ui.settings.SettingsViewModel", settingsViewModelProvider);
    return map;
  }

  @Override
  public final Map<String, Object> getHiltViewModelAssistedMap() {
    return Collections.emptyMap();
  }
}
