/*
 * Holds the ViewModelComponent it is built with and declares the history presenter, refresher and
 * filter interfaces; it defines no methods of its own.
 */
package app.di;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import ui.history.HistoryFilter;
import ui.history.HistoryPresenter;
import ui.history.HistoryRefresher;

public final class ComponentHolder implements HistoryPresenter, HistoryRefresher, HistoryFilter, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
  public final ViewModelComponent viewModelComponent;

  public ComponentHolder(ViewModelComponent viewModelComponent) {
    this.viewModelComponent = viewModelComponent;
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return viewModelComponent.getHiltInternalFactoryFactory();
  }
}
