/*
 * The fragment component's name for RealtimeFragmentInjector.
 */
package ui.history;

public interface HistoryRefresher extends RealtimeFragmentInjector {
}
