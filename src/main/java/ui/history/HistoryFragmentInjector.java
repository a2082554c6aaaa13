/*
 * Marks the fragment component that injects HistoryFragment (nothing is injected there).
 */
package ui.history;

public interface HistoryFragmentInjector {
}
