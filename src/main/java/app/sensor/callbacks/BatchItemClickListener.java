/*
 * Handles a tap on a batch history row by toggling that row's selection in the adapter, using the
 * holder's current adapter position. Both kinds make the same call; the adapter passes kind 0 for
 * the row and kind 1 for its check box.
 */
package app.sensor.callbacks;

import android.view.View;

public final class BatchItemClickListener implements View.OnClickListener {

    public final int kind;
    public final BatchHistoryAdapter adapter;
    public final BatchViewHolder holder;

    public BatchItemClickListener(BatchHistoryAdapter adapter, BatchViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        switch (kind) {

            case 0:

                adapter.toggleSelection(holder.getAdapterPosition());
                break;

            default:

                adapter.toggleSelection(holder.getAdapterPosition());
                break;
        }
    }
}
