/*
 * Told how many rows are selected whenever the selection of a history list changes
 * (ui.history.HistoryCallback implements it).
 */
package app.sensor.callbacks;

public interface Selectable {
    void updateSelectionState(int count);
}
