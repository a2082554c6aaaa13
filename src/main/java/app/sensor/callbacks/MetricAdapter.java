/*
 * Binds a list of ColoredLabel entries into rows that each show a label and a coloured value. f
 * inflates item_stat_metric and keeps its two TextViews in a StatMetricViewHolder, e fills them
 * from items at a position, and a reports items.size(). The public items list must be set,
 * non-null, before a or e is called.
 */
package app.sensor.callbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;

import android.view.ViewGroup;

import java.util.List;

/** 统计指标列表适配器。 */
public final class MetricAdapter extends RecyclerView.Adapter {

    public List<ColoredLabel> items;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the holder was built by f; a holder of any other type throws
        // ClassCastException.
        StatMetricViewHolder metricHolder = (StatMetricViewHolder) holder;
        ColoredLabel item = items.get(position);
        metricHolder.labelView.setText(item.label);
        TextView valueView = metricHolder.valueView;
        valueView.setText(item.value);
        Context context = metricHolder.itemView.getContext();
        valueView.setTextColor(androidx.core.content.ContextCompat.getColor(context, item.colorRes));
        // setTextSize(float) uses scaled sp units, so every value is drawn at 22sp whatever the
        // layout sets.
        valueView.setTextSize(22.0F);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat_metric, parent, false);
        StatMetricViewHolder metricHolder = new StatMetricViewHolder(itemView);
        metricHolder.labelView = (TextView) itemView.findViewById(R.id.tvMetricLabel);
        metricHolder.valueView = (TextView) itemView.findViewById(R.id.tvMetricValue);
        return metricHolder;
    }
}
