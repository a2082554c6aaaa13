/*
 * Marks the fragment component that injects RealtimeFragment (nothing is injected there).
 */
package ui.history;

public interface RealtimeFragmentInjector {
}
