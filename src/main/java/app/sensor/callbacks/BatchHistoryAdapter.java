/*
 * Binds each BatchHistoryItem into a card that shows its index, timestamp, operator names and up
 * to eight per-sensor values colored by tolerance. Selection is held in two forms: the allSelected
 * flag, set by setSelectionMode, and per-item entries in selection keyed by batchId, changed by
 * toggleSelection. setItems passes the new list's ids to selection. Each change reports the
 * current count to selectionCountListener when one is set. sensorKeys fixes the column order, so
 * slot i shows the value for sensorKeys.get(i).
 */
package app.sensor.callbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.google.android.material.card.MaterialCardView;

import app.broadcast.ColorResolver;
import app.devices.ActionClickListener;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder;

import util.AtResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ui.history.BatchDetailCallback;
import ui.history.HistoryCallback;

public final class BatchHistoryAdapter extends BaseRecyclerAdapter {

    public final ArrayList<BatchHistoryItem> items = new ArrayList<>();

    /**
     * Entries are keyed by batchId rather than by position.
     */
    public final Selection selection = new Selection(2);
    /** selection under the name the history tab reads it by. */
    public final Selection selectedItems = selection;
    public HistoryCallback selectionCountListener;
    /**
     * selectionMode is read on every bind; it decides whether rows show check boxes and whether a
     * tap toggles selection or goes to ActionClickListener.
     */
    public boolean selectionMode = false;
    public final ArrayList<String> sensorKeys = new ArrayList<>();
    public BatchDetailCallback listener;
    public boolean allSelected = false;


    @Override
    public final BaseViewHolder onCreateViewHolder(RecyclerView parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_history, parent, false);
        BatchViewHolder holder = new BatchViewHolder(itemView);
        holder.card = (MaterialCardView) itemView;
        holder.checkBox = itemView.findViewById(R.id.cbBatchItem);
        holder.indexText = itemView.findViewById(R.id.tvBatchIndex);
        holder.dateTimeText = itemView.findViewById(R.id.tvBatchDateTime);
        holder.operatorText = itemView.findViewById(R.id.tvBatchOperator);
        // Eight value views and seven dividers are looked up once per holder, and these array
        // lengths bound the loops in onBindViewHolder.
        holder.sensorValueViews = new TextView[]{
                itemView.findViewById(R.id.tvSensor1Value),
                itemView.findViewById(R.id.tvSensor2Value),
                itemView.findViewById(R.id.tvSensor3Value),
                itemView.findViewById(R.id.tvSensor4Value),
                itemView.findViewById(R.id.tvSensor5Value),
                itemView.findViewById(R.id.tvSensor6Value),
                itemView.findViewById(R.id.tvSensor7Value),
                itemView.findViewById(R.id.tvSensor8Value)
        };
        holder.dividers = new View[]{
                itemView.findViewById(R.id.batchSensorDivider1),
                itemView.findViewById(R.id.batchSensorDivider2),
                itemView.findViewById(R.id.batchSensorDivider3),
                itemView.findViewById(R.id.batchSensorDivider4),
                itemView.findViewById(R.id.batchSensorDivider5),
                itemView.findViewById(R.id.batchSensorDivider6),
                itemView.findViewById(R.id.batchSensorDivider7)
        };
        return holder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        BatchViewHolder h = (BatchViewHolder) holder;

        BatchHistoryItem item = items.get(position);
        // A row counts as checked when everything is selected or when its batchId has a selection
        // entry.
        boolean checked = allSelected || selection.selected.containsKey(items.get(position).batchId);
        boolean isSelectionMode = selectionMode;
        ArrayList<String> keys = sensorKeys;

        String indexStr = String.valueOf(item.index);
        h.indexText.setText(indexStr);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss.SSS", Locale.getDefault());
        String dateTimeStr = sdf.format(new Date(item.timestamp));
        h.dateTimeText.setText(dateTimeStr);

        String operatorNames = AtResponseParser.joinNames(new ArrayList<>(item.operators.values()));
        String opText = h.itemView.getContext().getString(R.string.operator_display,
                operatorNames.isEmpty() ? h.itemView.getContext().getString(R.string.operator_not_recorded) : operatorNames);
        h.operatorText.setText(opText);

        // 动态更新分隔线可见性
        int listSize = keys.size();

        // The number of visible slots is capped at eight: with 3 keys, slots 0 to 2 are used; with
        // 10 keys, only the first 8 are used.
        int displayableSlots = Math.min(listSize, h.sensorValueViews.length);

        for (int i = 0; i < h.dividers.length; i++) {
            // Divider i shows only when i < slots - 1: 3 slots show dividers 0 and 1, 8 slots show
            // all 7, and 0 or 1 slot shows none.
            boolean ok = i < displayableSlots - 1;//最后一项不需要分割线
            h.dividers[i].setVisibility(ok ? View.VISIBLE : View.GONE);
        }

        for (int i = 0; i < h.sensorValueViews.length; i++) {
            // Slots past the key count are cleared and set to GONE, so they take up no space.
            if (i >= displayableSlots) {
                h.sensorValueViews[i].setText("");
                h.sensorValueViews[i].setVisibility(View.GONE);
                continue;
            }

            String key = keys.get(i);
            if (key != null && item.operators.containsKey(key)) {
                DataPoint dataPoint = (DataPoint) item.operators.get(key);

                String unit = dataPoint.getMeasurementUnit();
                // A missing or empty unit counts as mm, and only "in" gets five decimals: 1.5 in
                // shows 1.50000, while 1.5 mm shows 1.500 with the default locale's separator.
                String unit2 = (unit == null || unit.isEmpty()) ? "mm" : unit;
                String format = "in".equals(unit2) ? "%.5f" : "%.3f";

                h.sensorValueViews[i].setText(String.format(Locale.getDefault(), format, dataPoint.getValue()));
                int color = AtResponseParser.toStatusColor(AtResponseParser.evaluateTolerance(
                        dataPoint.getValue(), dataPoint.getStandardSize(), dataPoint.getUpperBound(), dataPoint.getLowerBound()));
                h.sensorValueViews[i].setTextColor(color);
                h.sensorValueViews[i].setVisibility(View.VISIBLE);
            } else {
                h.sensorValueViews[i].setText("");
                // A column with no value for this batch is INVISIBLE rather than GONE, so the
                // other values keep their column positions.
                h.sensorValueViews[i].setVisibility(View.INVISIBLE);
            }
        }

        // 选择模式：使用 CheckBox（多选）
        if (isSelectionMode) {
            h.checkBox.setVisibility(View.VISIBLE);
            h.checkBox.setChecked(checked);
            if (checked) {
                Context checkedContext = h.itemView.getContext();
                h.card.setStrokeColor(ColorResolver.resolve(checkedContext, R.color.error));
                h.card.setStrokeWidth(4);
            } else {
                Context uncheckedContext = h.itemView.getContext();
                h.card.setStrokeColor(ColorResolver.resolve(uncheckedContext, R.color.divider));
                h.card.setStrokeWidth(1);
            }
        } else {
            h.checkBox.setVisibility(View.GONE);
            MaterialCardView card = h.card;
            Context context = h.itemView.getContext();
            card.setStrokeColor(ColorResolver.resolve(context, R.color.divider));
            card.setStrokeWidth(1);
        }

        // Listeners are replaced on every bind because holders are recycled; clearing the check
        // box listener outside selection mode stops a reused holder from toggling selection.
        if (this.selectionMode) {
            // 选择模式：点击项目和 CheckBox 都切换选择
            h.itemView.setOnClickListener(new BatchItemClickListener(this, h, 0));
            h.checkBox.setOnClickListener(new BatchItemClickListener(this, h, 1));
        } else {
            // 非选择模式：CheckBox 不响应，点击项目交给 ActionClickListener
            h.checkBox.setOnClickListener(null);
            h.itemView.setOnClickListener(new ActionClickListener(this, 2, item));
        }
    }

    public final void setSelectionMode(boolean on) {
        // The flag set here is allSelected; true adds every current item to selection by batchId,
        // and false calls selection.clear(). Observers are refreshed before the count is reported.
        this.allSelected = on;
        if (on) {
            for (int i = 0; i < items.size(); i++) {
                this.selection.selected.put(items.get(i).batchId, items.get(i));
            }
        } else {
            this.selection.clear();
        }
        this.notifyDataChanged();
        HistoryCallback it = this.selectionCountListener;
        if (it != null) {
            it.updateSelectionState(this.selection.selected.size());
        }
    }

    public final void toggleSelection(int position) {
        // -1 is the position a holder reports when it is not bound, so that value and out-of-range
        // positions are ignored.
        if (position != -1 && position < items.size()) {
            // Toggling a single row leaves the select-all state, so allSelected is cleared before
            // this row's entry is added or removed.
            if (allSelected) {
                allSelected = false;
                for (int i = 0; i < items.size(); i++) {
                    selection.selected.put(items.get(i).batchId, items.get(i));
                }
            }

            BatchHistoryItem item = items.get(position);
            long id = item.batchId;
            if (selection.selected.containsKey((id))) {
                selection.selected.remove(id);
            } else {
                selection.selected.put(id, item);
            }
            // Only the tapped row is rebound, through a range-change notification with a count of
            // 1.
            observable.notifyItemRangeChanged(position, 1, null);

            HistoryCallback listener = selectionCountListener;
            if (listener != null) {
                listener.updateSelectionState(selection.selected.size());
            }
        }
    }

    public final void setItems(List<BatchHistoryItem> newItems) {
        items.clear();
        items.addAll(newItems);

        // The map goes from batchId to item for the new list, and with duplicate ids the later
        // item wins; it is passed to selection.retain before the count is reported and the list is
        // refreshed.
        Map idSet = new HashMap<Long, BatchHistoryItem>();
        for (BatchHistoryItem item : items) {
            long id = item.batchId;
            idSet.put((id), item);
        }

        this.selection.retain(idSet);

        HistoryCallback listener = selectionCountListener;
        if (listener != null) {
            listener.updateSelectionState(selection.selected.size());
        }
        this.notifyDataChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }



    /** setSelectionMode under the name the history tab's select-all calls. */
    public final void setAllSelected(boolean on) {
        setSelectionMode(on);
    }
}
