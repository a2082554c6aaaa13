/*
 * Marks the activity component that injects HistoryActivity (nothing is injected there).
 */
package app.history;

public interface HistoryComponent {
}
