/*
 * Handles a tap by toggling selection in a HistoryAdapter for the row at the view holder's current
 * adapter position. Kind 0 and every other kind make the same call, so kind only tells instances
 * apart.
 */
package app.sensor.callbacks;

import android.view.View;

public final class DeviceClickListener implements View.OnClickListener {

    public final int kind;
    public final HistoryAdapter listener;
    public final DeviceViewHolder viewHolder;

    public DeviceClickListener(HistoryAdapter listener, DeviceViewHolder viewHolder, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            listener.toggleSelection(viewHolder.getAdapterPosition());
            break;
        default:
            listener.toggleSelection(viewHolder.getAdapterPosition());
            break;
        }
    }
}
