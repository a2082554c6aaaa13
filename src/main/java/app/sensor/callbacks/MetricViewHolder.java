/*
 * Wraps an item view and keeps two public view slots that stay null until assigned.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MetricViewHolder extends RecyclerView.ViewHolder {

    public TextView labelView;
    public View valueView;

    public MetricViewHolder(View itemView) {
        super(itemView);
    }
}
