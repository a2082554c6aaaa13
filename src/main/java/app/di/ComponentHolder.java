/*
 * Holds the ViewModelComponent it is built with and declares the history, realtime and stats
 * fragment injector interfaces; fragments share their activity's view model factory.
 */
package app.di;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import ui.history.HistoryFragmentInjector;
import ui.history.RealtimeFragmentInjector;
import ui.history.StatsFragmentInjector;

public final class ComponentHolder implements HistoryFragmentInjector, RealtimeFragmentInjector, StatsFragmentInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
  public final ViewModelComponent viewModelComponent;

  public ComponentHolder(ViewModelComponent viewModelComponent) {
    this.viewModelComponent = viewModelComponent;
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return viewModelComponent.getHiltInternalFactoryFactory();
  }
}
