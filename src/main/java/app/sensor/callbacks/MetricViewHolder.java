/*
 * Wraps an item view and keeps two public view slots that stay null until assigned.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.TextView;

import app.recycler.BaseViewHolder;

public final class MetricViewHolder extends BaseViewHolder {

    public TextView labelView;
    public View valueView;

    public MetricViewHolder(View itemView) {
        super(itemView);
    }
}
