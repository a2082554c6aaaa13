/*
 * Handed to MainViewModel.exportHistoryData by the export-and-exit choices of MainActivity's
 * dialogs. Its ExportResultRunnable shows the outcome, and two seconds after exportAndExit has
 * cleaned up, TimeoutTask 13 calls exit. ToastRequest implements it.
 */
package app.sensor.callbacks;

public interface ExportPayload {
    void exit();
}
