/*
 * Marks the fragment component that injects StatsFragment (nothing is injected there).
 */
package ui.history;

public interface StatsFragmentInjector {
}
