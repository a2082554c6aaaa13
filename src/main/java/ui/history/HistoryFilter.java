/*
 * The fragment component's name for StatsFragmentInjector.
 */
package ui.history;

public interface HistoryFilter extends StatsFragmentInjector {
}
