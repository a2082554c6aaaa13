/*
 * The fragment component's name for HistoryFragmentInjector.
 */
package ui.history;

public interface HistoryPresenter extends HistoryFragmentInjector {
}
