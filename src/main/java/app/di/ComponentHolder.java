/*
 * Holds the ViewModelComponent it is built with and declares the history presenter, refresher and
 * filter interfaces; it defines no methods of its own.
 */
package app.di;

import ui.history.HistoryFilter;
import ui.history.HistoryPresenter;
import ui.history.HistoryRefresher;

public final class ComponentHolder implements HistoryPresenter, HistoryRefresher, HistoryFilter, x3.b_2, a4.a_2 {
  public final ViewModelComponent viewModelComponent;

  public ComponentHolder(ViewModelComponent viewModelComponent) {
    this.viewModelComponent = viewModelComponent;
  }
}
