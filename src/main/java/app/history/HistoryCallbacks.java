/*
 * The activity component's name for HistoryComponent.
 */
package app.history;

public interface HistoryCallbacks extends HistoryComponent {
}
