/*
 * Creates one ViewModelSwitchingProvider per screen view model, fixing ids 0 to 4 in the same
 * order as the class names in ViewModelComponent.a(). The providers are stored unwrapped, so each
 * get() builds a fresh view model.
 */
package app.di;

public final class ViewModelProviders implements x3.e_2, a4.a_2 {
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
}
