/*
 * Shows measurement records as history cards and tracks which of them are selected for batch
 * actions. Selection is keyed by each record's timestamp in the map reached through
 * selectedItems.selected, so it survives a fresh list as long as timestamps match. The allSelected flag
 * overrides that map in isSelected. In selection mode each card shows a checkbox and a highlighted
 * stroke and routes clicks to DeviceClickListener. Outside selection mode the stroke shows the
 * record's tolerance instead. Every change to the selection is reported to the listener as a count
 * of selected records.
 */
package app.sensor.callbacks;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.ColorResolver;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder;
import app.sensor.ui.SensorNameUtils;
import app.util.AtResponseParser;
import ui.history.HistoryCallback;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ToleranceResult;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 历史记录列表 Adapter
 *
 * <p>数据结构说明：
 *
 * <ul>
 *   <li>items: 当前显示的数据列表
 * </ul>
 */
public final class HistoryAdapter extends BaseRecyclerAdapter {

  /**
   * Raw list holding MeasurementRecord objects. setItems replaces it with a copy of the caller's
   * list, so later changes to that list do not reach the adapter.
   */
  public ArrayList items = new ArrayList();

  public final SimpleDateFormat timeFormat;
  /**
   * Its map field a holds the selected records keyed by timestamp. Records that share a timestamp
   * share a single entry.
   */
  public final Selection selectedItems;
  /**
   * Decides at bind time whether rows show checkboxes and take clicks. Callers must trigger a
   * rebind after changing it.
   */
  public boolean selectionMode = false;
  public boolean allSelected = false;
  public Selectable selectionListener;

  /**
   * Selecting everything puts every current record into the map, so the count reported afterwards
   * is the number of distinct timestamps, not the row count. The full rebind is needed because
   * every checkbox and stroke may change.
   */
  public final void setAllSelected(boolean selected) {
    this.allSelected = selected;
    if (selected) {
      for (int i = 0; i < items.size(); i++) {
        selectedItems.selected.put(
            ((MeasurementRecord) items.get(i)).timestamp, (MeasurementRecord) items.get(i));
      }
    } else {
      selectedItems.clear();
    }
    notifyDataSetChanged();
    notifySelectionChanged();
  }

  public HistoryAdapter() {
    timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    this.selectedItems = new Selection(2);
  }

  /**
   * Positions out of range, including RecyclerView's NO_POSITION (-1), read as unselected. When
   * allSelected is true, every valid row reads as selected without looking at the map.
   */
  public final boolean isSelected(int position) {
    if (position == -1 || position >= items.size()) return false;
    if (allSelected) return true;
    return selectedItems.selected.containsKey(((MeasurementRecord) items.get(position)).timestamp);
  }

  /**
   * Does nothing when no listener is attached. The listener is cast to HistoryCallback, so any
   * other Selectable implementation would fail here.
   */
  public final void notifySelectionChanged() {
    if (selectionListener != null) {
      ((HistoryCallback) selectionListener).updateSelectionState(selectedItems.selected.size());
    }
  }

  @Override
  public final BaseViewHolder onCreateViewHolder(RecyclerView parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_history_record, parent, false);
    DeviceViewHolder viewHolder = new DeviceViewHolder(view);
    // The inflated root of item_history_record is the card itself. Its stroke is restyled on every
    // bind.
    viewHolder.card = (MaterialCardView) view;
    viewHolder.checkBox = view.findViewById(R.id.cbHistoryItem);
    viewHolder.nameText = view.findViewById(R.id.tvHistoryIndex);
    viewHolder.addressText = view.findViewById(R.id.tvHistoryTimestamp);
    viewHolder.stateText = view.findViewById(R.id.tvHistoryOperator);
    viewHolder.valueText = view.findViewById(R.id.tvHistoryMode);
    viewHolder.signalText = view.findViewById(R.id.tvHistoryValue);
    viewHolder.extraText = view.findViewById(R.id.tvHistoryDeviation);
    return viewHolder;
  }

  @Override
  public final void onBindViewHolder(BaseViewHolder holder, int position) {
    DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
    MeasurementRecord record = (MeasurementRecord) items.get(position);
    // Shows the record's own index plus a dot, e.g. "7.", not the adapter position.
    viewHolder.nameText.setText(record.index + ".");
    String timestamp = timeFormat.format(new Date(record.elapsedMillis));
    viewHolder.addressText.setText(timestamp);
    // A null or blank operator falls back to the operator_not_recorded string. Either value is
    // then wrapped in the operator_display format.
    String operatorStr = record.operator != null ? record.operator.trim() : "";
    String operatorDisplay =
        operatorStr.isEmpty()
            ? viewHolder.itemView.getContext().getString(R.string.operator_not_recorded)
            : operatorStr;
    viewHolder.stateText.setText(
        viewHolder.itemView.getContext().getString(R.string.operator_display, operatorDisplay));
    String mode =
        record.storageMode != null
            ? record.storageMode.getDisplayName(viewHolder.itemView.getContext())
            : viewHolder.itemView.getContext().getString(R.string.unknown);
    viewHolder.valueText.setText(mode);
    String unit = record.measurementUnit;
    // The value_unit string is the fallback unit. Only the exact unit "in" gets five decimals in
    // the patterns below.
    if (unit == null || unit.isEmpty()) unit = viewHolder.itemView.getContext().getString(R.string.value_unit);

    // When sensorName has text, it is shown in place of the numeric value. Otherwise the value is
    // formatted, e.g. 1.23456 becomes "1.23456" for "in" and "1.235" for other units.
    if (record.sensorName != null && !record.sensorName.isEmpty()) {
      viewHolder.signalText.setText(SensorNameUtils.normalizeMac(record.sensorName));
    } else {
      String valuePattern = "in".equals(unit) ? "%.5f" : "%.3f";
      viewHolder.signalText.setText(
          String.format(Locale.getDefault(), valuePattern, record.value));
    }

    // Only non-negative values get an explicit "+", since %f already prints the minus. Example:
    // 0.012 in "mm" gives "+0.012 mm", and -0.5 gives "-0.500 mm".
    String sign = (record.deviation >= 0) ? "+" : "";
    String devicePattern = "in".equals(unit) ? "%s%.5f %s" : "%s%.3f %s";
    String deviationStr =
        String.format(Locale.getDefault(), devicePattern, sign, record.deviation, unit);
    viewHolder.extraText.setText(deviationStr);
    ToleranceResult tolerance = record.toleranceResult;
    int toleranceColor = AtResponseParser.colorFor(tolerance);
    viewHolder.signalText.setTextColor(toleranceColor);
    viewHolder.extraText.setTextColor(toleranceColor);

    if (selectionMode) {
      // 选择模式：显示复选框
      viewHolder.checkBox.setVisibility(View.VISIBLE);
      viewHolder.checkBox.setChecked(isSelected(position));

      // Listeners are rebuilt on every bind because the holder may be recycled from another
      // position. Mode 0 serves the row and mode 1 serves the checkbox.
      viewHolder.itemView.setOnClickListener(new DeviceClickListener(this, viewHolder, 0));
      viewHolder.checkBox.setOnClickListener(new DeviceClickListener(this, viewHolder, 1));

      if (isSelected(position)) {
        viewHolder.card.setStrokeColor(
            ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.error));
        viewHolder.card.setStrokeWidth(4);
      } else {
        viewHolder.card.setStrokeColor(
            ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.divider));
        viewHolder.card.setStrokeWidth(2);
      }
    } else {
      // 正常模式：隐藏复选框
      viewHolder.checkBox.setVisibility(View.GONE);
      // Clearing the listeners stops a recycled holder from keeping the click handling it had in
      // selection mode.
      viewHolder.itemView.setOnClickListener(null);
      viewHolder.checkBox.setOnClickListener(null);

      // Any result other than IN_RANGE, including null, gets a 3px stroke in the tolerance color.
      // In-range rows keep the plain 2px divider stroke.
      if (tolerance != ToleranceResult.IN_RANGE) {
        viewHolder.card.setStrokeColor(toleranceColor);
        viewHolder.card.setStrokeWidth(3);
      } else {
        viewHolder.card.setStrokeColor(
            ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.divider));
        viewHolder.card.setStrokeWidth(2);
      }
    }
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  /**
   * Ignores invalid positions the same way isSelected does. Leaving the select-all state first
   * puts every shown record in the map, so the tapped record is the only one deselected.
   */
  public final void toggleSelection(int position) {
    if (position == -1 || position >= items.size()) return;
    if (allSelected) {
      this.allSelected = false;
      for (int i = 0; i < items.size(); i++) {
        selectedItems.selected.put(((MeasurementRecord) items.get(i)).timestamp, (MeasurementRecord) items.get(i));
      }
    }
    MeasurementRecord item = (MeasurementRecord) items.get(position);
    if (selectedItems.selected.containsKey(item.timestamp)) {
      selectedItems.selected.remove(item.timestamp);
    } else {
      selectedItems.selected.put(item.timestamp, item);
    }
    // Rebinds only the tapped row instead of the whole list.
    observable.notifyItemRangeChanged(position, 1, null);
    if (selectionListener != null) {
      ((HistoryCallback) selectionListener).updateSelectionState(selectedItems.selected.size());
    }
  }

  /**
   * 设置新的数据列表
   *
   * @param newItems 新的数据列表
   */
  public final void setItems(List newItems) {
    // Copies the incoming list. A null argument throws here before any selection state changes.
    this.items = new ArrayList(newItems);

    // 重建索引
    HashMap rebuilt = new HashMap();
    // Builds a map keyed by timestamp, where a later record with the same timestamp replaces an
    // earlier one. The map is then handed to selectedItems, and the selection count is reported
    // before the full rebind.
    for (MeasurementRecord record : (ArrayList<MeasurementRecord>) this.items) {
      rebuilt.put(record.timestamp, record);
    }
    selectedItems.retain(rebuilt);
    notifySelectionChanged();
    notifyDataSetChanged();
  }

  /** Names the history tab calls: clear or select all, full redraw, selection count report. */
  public final void setSelectionMode(boolean selected) {
    setAllSelected(selected);
  }

  public final void onItemsChanged() {
    notifySelectionChanged();
  }
}
