/*
 * Receives the actions of BatchDetailDialog: deleting the batch it shows.
 */
package ui.detail;

public interface DetailDialogListener {
    void onDeleteBatch(long batchId);
}
