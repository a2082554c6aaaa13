/*
 * Handles clicks on the history page's delete button (action 0); any other action only clears the
 * view model's loading flag. In selection mode it defers to fragment.showDeleteConfirm with the
 * current batch flag. Otherwise it snapshots the adapter's selected items and shows a toast when
 * nothing is selected. When items are selected, it builds a confirmation dialog whose delete
 * button runs DeleteConfirmListener, kind 1 with the records or kind 0 with the batches.
 */
package ui.history;

import androidx.appcompat.app.AlertDialog;

import android.view.View;
import android.widget.Toast;

import app.sensor.callbacks.Selection;

import com.fennodex.sensordata.R;

import java.util.ArrayList;

public final class DeleteClickListener implements View.OnClickListener {

    public final int action;
    public final HistoryFragment fragment;

    public DeleteClickListener(HistoryFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                if (!fragment.batchMode) {
                    if (fragment.selectionMode) {
                        fragment.showDeleteConfirm(false);
                    } else {
                        Selection selection = fragment.recordAdapter.selectedItems;
                        // Copying the values into a new ArrayList fixes which items the dialog
                        // will delete and count, even if the adapter's selection changes while the
                        // dialog is open.
                        ArrayList items = new ArrayList<>(selection.selected.values());

                        if (items.isEmpty()) {
                            Toast.makeText(fragment.getContext(), R.string.toast_select_records_first, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                            builder.setTitle(R.string.confirm_delete_title);
                            // The message is formatted with the snapshot size; three selected
                            // records put 3 into confirm_delete_records_message.
                            String message = fragment.getString(R.string.confirm_delete_records_message, items.size());
                            builder.setMessage(message);
                            // The delete button's listener receives the same snapshot list, so the
                            // message count and the delete set match.
                            builder.setPositiveButton(R.string.delete, new DeleteConfirmListener(fragment, 1, items));
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.show();
                        }
                    }
                } else if (fragment.selectionMode) {
                    fragment.showDeleteConfirm(true);
                } else {
                    Selection selection2 = fragment.batchAdapter.selectedItems;
                    ArrayList items = new ArrayList<>(selection2.selected.values());

                    if (items.isEmpty()) {
                        Toast.makeText(fragment.getContext(), R.string.toast_select_batches_first, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(fragment.requireContext());
                        builder2.setTitle(R.string.confirm_delete_title);
                        String message2 = fragment.getString(R.string.confirm_delete_batches_message, items.size());
                        builder2.setMessage(message2);
                        // Batch deletes use DeleteConfirmListener kind 0, which casts each entry
                        // to BatchHistoryItem; record deletes above use kind 1 with
                        // MeasurementRecord entries.
                        builder2.setPositiveButton(R.string.delete, new DeleteConfirmListener(fragment, 0, items));
                        builder2.setNegativeButton(R.string.cancel, null);
                        builder2.show();
                    }
                }
                break;
            default:
                fragment.viewModel.setLoading(false);
                break;
        }
    }
}
