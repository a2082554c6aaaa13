/*
 * Binds a RecyclerView in one of two modes fixed by the constructor: type 0 shows DataPoint
 * history rows, and type 1 shows String keys as selectable tabs. Both modes share items and the
 * sensorNames map that setSensors fills. The selection field holds a SimpleDateFormat for rows but
 * the chosen key for tabs. setItems and setSensors replace data and then call refresh, while
 * setSelected notifies only the two tabs whose look changes.
 */
package app.history;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.ColorResolver;
import app.devices.ActionClickListener;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder;
import app.sensor.callbacks.MetricViewHolder;
import app.sensor.callbacks.StringCallback;
import app.sensor.ui.SensorNameUtils;
import app.util.AtResponseParser;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseRecyclerAdapter {
    /**
     * 0 for history rows, 1 for tabs; every switch on it treats any value other than 0 the same as
     * 1.
     */
    public final int type;
    /**
     * Holds DataPoint entries when type is 0 and String keys when type is 1; the casts in
     * onBindViewHolder and setSelected rely on this.
     */
    public List items = new ArrayList<>();
    /**
     * Maps sensor id to display name and is filled only by setSensors; an id with no entry passes
     * a null name to SensorNameUtils.
     */
    public final HashMap sensorNames = new HashMap<>();
    // Date format for history rows (type 0) or the selected tab name (type 1)
    public Serializable selection;
    public StringCallback listener;

    public HistoryAdapter(StringCallback listener) {
        this.type = 1;
        this.selection = "";
        this.listener = listener;
    }

    public HistoryAdapter() {
        this.type = 0;
        this.selection = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    }

    public void setItems(List list) {
        switch (this.type) {
            case 0:
                // Rows get their own copy, so later edits to the caller's list stay hidden until
                // the next setItems; null becomes an empty list.
                this.items = list != null ? new ArrayList(list) : new ArrayList();
                notifyDataSetChanged();
                break;
            default:
                if (list == null) {
                    list = new ArrayList();
                }
                this.items = list;
                // Auto-selects the first key only while nothing is selected: setItems([A, B]) on a
                // fresh adapter selects A, but a later setItems([B, C]) keeps A even though A is
                // no longer listed.
                if (((String) this.selection).isEmpty() && !this.items.isEmpty()) {
                    this.selection = (String) this.items.get(0);
                }
                notifyDataSetChanged();
                break;
        }
    }

    public void setSensors(ArrayList arrayList) {
        // Clearing first drops names of sensors missing from the new list, and a repeated id keeps
        // the last sensor's name. A non-empty workpiece name wins over the sensor name, and a null
        // id or null resulting name is skipped.
        this.sensorNames.clear();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Sensor sensor = (Sensor) it.next();
            if (sensor.getSensorId() != null) {
                String workpieceName = sensor.getWorkpieceName();
                String name = (workpieceName == null || workpieceName.isEmpty()) ? sensor.getName() : sensor.getWorkpieceName();
                if (name != null) {
                    this.sensorNames.put(sensor.getSensorId(), name);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        switch (this.type) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(RecyclerView recyclerView) {
        switch (this.type) {
            case 0:
                // The holder keeps this adapter so binding can reach the date format and the name
                // map.
                return new SensorViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_history, recyclerView, false));
            default:
                View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_stats_tab, recyclerView, false);
                MetricViewHolder metricViewHolder = new MetricViewHolder(inflate);
                metricViewHolder.labelView = (TextView) inflate.findViewById(R.id.tvTabName);
                metricViewHolder.valueView = inflate.findViewById(R.id.tabIndicator);
                return metricViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        String measurementUnit;
        String format;
        int modeRes;
        int i2 = this.type;
        if (i2 == 0) {
            SensorViewHolder sensorViewHolder = (SensorViewHolder) baseViewHolder;
            DataPoint point = (DataPoint) this.items.get(i);
            HistoryAdapter adapter = sensorViewHolder.adapter;
            String format2 = ((SimpleDateFormat) adapter.selection).format(new Date(point.getTimestamp()));
            sensorViewHolder.timestamp.setText(format2);
            String sensorId = point.getSensorId();
            String sensorName2 = (String) adapter.sensorNames.get(sensorId);
            Context context = sensorViewHolder.sensorId.getContext();
            sensorViewHolder.sensorId.setText(SensorNameUtils.resolveSensorName(context, sensorName2, sensorId));

            if (point.getMeasurementUnit() != null && !point.getMeasurementUnit().isEmpty()) {
                measurementUnit = point.getMeasurementUnit();
            } else {
                measurementUnit = sensorViewHolder.value.getContext().getString(R.string.value_unit);
            }
            // Unit "in" gets five decimals and any other unit three, so 0.12345678 in shows as
            // 0.12346 in and 3.1 mm as 3.100 mm; the default locale may use a decimal comma.
            if ("in".equals(measurementUnit)) {
                format = "%.5f %s";
            } else {
                format = "%.3f %s";
            }
            sensorViewHolder.value.setText(String.format(Locale.getDefault(), format, Double.valueOf(point.getValue()), measurementUnit));
            // One status color, derived from value, standard size and both bounds, tints the value
            // text, the indicator and the status text.
            int statusColor = AtResponseParser.statusColor(AtResponseParser.classifyStatus(point.getValue(), point.getStandardSize(), point.getUpperBound(), point.getLowerBound()));
            sensorViewHolder.value.setTextColor(statusColor);
            sensorViewHolder.statusIndicator.setBackgroundTintList(ColorStateList.valueOf(statusColor));
            // Both bounds read "lower ~ upper", so 9.95 and 10.05 give 9.950 ~ 10.050; a single
            // bound reads "≥ lower" or "≤ upper", and none gives card_bound_dash.
            String string = point.getLowerBound() != null && point.getUpperBound() != null ? String.format(Locale.getDefault(), "%.3f ~ %.3f", point.getLowerBound(), point.getUpperBound()) : point.getLowerBound() != null ? String.format(Locale.getDefault(), "≥ %.3f", point.getLowerBound()) : point.getUpperBound() != null ? String.format(Locale.getDefault(), "≤ %.3f", point.getUpperBound()) : sensorViewHolder.bounds.getContext().getString(R.string.card_bound_dash);
            sensorViewHolder.bounds.setText(string);
            // The status wording comes from the stored isInTolerance flag, not from the
            // classification used for the color.
            sensorViewHolder.status.setText(point.isInTolerance() ? R.string.in_tolerance : R.string.out_of_tolerance);
            sensorViewHolder.status.setTextColor(statusColor);

            if ("manual".equals(point.getMode())) {
                modeRes = R.string.mode_manual;
            } else {
                modeRes = R.string.mode_auto;
            }
            sensorViewHolder.mode.setText(modeRes);

            sensorViewHolder.itemView.setOnClickListener(new ActionClickListener(this, 1, point));
            sensorViewHolder.itemView.setOnLongClickListener(new HistoryLongClickListener(this, point, 0));
            return;
        }
        MetricViewHolder metricViewHolder = (MetricViewHolder) baseViewHolder;
        String stateMode = (String) this.items.get(i);
        Context context2 = metricViewHolder.itemView.getContext();
        metricViewHolder.labelView.setText(SensorNameUtils.resolveSensorName(context2, (String) this.sensorNames.get(stateMode), stateMode));
        // A selected tab gets the primary color, bold type and a visible indicator (0 is VISIBLE);
        // the others get secondary text, normal weight and a GONE indicator (8).
        boolean selected = stateMode.equals((String) this.selection);
        TextView labelView = metricViewHolder.labelView;
        Context context3 = metricViewHolder.itemView.getContext();
        labelView.setTextColor(ColorResolver.resolve(context3, selected ? R.color.primary : R.color.text_secondary));
        metricViewHolder.labelView.setTypeface((Typeface) null, selected ? Typeface.BOLD : Typeface.NORMAL);
        metricViewHolder.valueView.setVisibility(selected ? 0 : 8);
        metricViewHolder.itemView.setOnClickListener(new ActionClickListener(this, 3, stateMode));
    }

    /**
     * Works only on the tab adapter, since selection is cast to String. Selecting the current key
     * does nothing.
     */
    public void setSelected(String str) {
        if (!((String) this.selection).equals(str)) {
            String stateMode = (String) this.selection;
            this.selection = str;
            int i = -1;
            int i2 = -1;
            // First positions of the previous and the new selection
            for (int i3 = 0; i3 < this.items.size(); i3++) {
                if (i2 < 0 && ((String) this.items.get(i3)).equals(stateMode)) {
                    i2 = i3;
                }
                if (i < 0 && ((String) this.items.get(i3)).equals(str)) {
                    i = i3;
                }
            }
            // Redraws just the old and the new tab: with items [A, B, C], A selected and
            // setSelected("C"), positions 0 and 2 are notified. A key not in items is not
            // notified, and for a duplicate key only its first position is.
            Adapter notifier = this;
            if (i2 >= 0) {
                notifier.notifyItemRangeChanged(i2, 1, (Object) null);
            }
            if (i >= 0 && i != i2) {
                notifier.notifyItemRangeChanged(i, 1, (Object) null);
            }
        }
    }
}
