/*
 * The type SensorCardAdapter's action listener is read as by the long-press handler; the realtime
 * tab's RealtimeActions is it.
 */
package ui.history;

public interface SensorActionListener {
}
