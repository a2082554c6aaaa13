/*
 * What ProgressButton reports: a tap (pause or resume recording) and a completed hold (ask before
 * clearing the data). ui.history.RealtimeActions implements it for the realtime tab.
 */
package button;

public interface OnButtonActionListener {
    void togglePauseRecording();

    void showClearDataConfirm();
}
