/*
 * Routes many unrelated events for HistoryFragment through one class: the case number fixed at
 * construction decides what accept, t and onSelectionCountChanged do. One instance serves as the
 * pull-to-refresh handler, others as success and error consumers for record, batch, sensor and
 * count loads, as selection-count listeners, and as watchers of editing state and acquisition
 * mode. Every branch reads and writes the fragment's shared paging state (cursors, loaded lists,
 * hasMore and isLoading flags, recordOffset, selectedSensorId), its adapters and its view binding,
 * so handlers expect the fragment's view to exist. Reloads follow one pattern: reset the cursor to
 * a MAX value, clear the cached list and adapter, then call the fragment's load method, whose
 * results come back into accept through instances with other case numbers.
 */
package ui.history;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.sensor.callbacks.Selection;
import androidx.lifecycle.Observer;

import app.sensor.ui.ListUtils;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.AcquisitionMode;

import app.sensor.callbacks.BatchHistoryAdapter;
import app.sensor.callbacks.BatchHistoryItem;
import app.sensor.callbacks.HistoryAdapter;
import app.sensor.callbacks.MeasurementRecord;
import app.sensor.callbacks.Selectable;
import app.sensor.callbacks.SensorInfo;
import app.sensor.callbacks.StringCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * caseId is the only switch between behaviours, and each method reads it separately. An instance
 * built for a number that a method does not list falls into that method's default branch. In
 * accept the default treats obj as a Throwable; in t it treats obj as a Map; in
 * onSelectionCountChanged it drives the batch adapter.
 */
public final class HistoryCallback implements StringCallback, Selectable, SwipeRefreshLayout.OnRefreshListener, Consumer, Observer {
    public final int caseId;
    public final HistoryFragment fragment;
    private Disposable batchSensorsDisposable;

    public HistoryCallback(HistoryFragment historyFragment, int caseId) {
        this.caseId = caseId;
        this.fragment = historyFragment;
    }

    // 下拉刷新
    @Override
    public final void onRefresh() {
        // While the list is in edit mode the refresh indicator is stopped and nothing is reset, so
        // checked rows keep their selection; the reload is deferred through pendingRefresh, which
        // case 11 of t sets.
        HistoryFragment historyFragment = this.fragment;
        if (historyFragment.isEditing()) {
            historyFragment.binding.swipeRefresh.setRefreshing(false);
            return;
        }

        if (historyFragment.batchMode) {
            // 【批次模式】下拉刷新：重置批次状态和数据
            Log.d("HistoryF", "【下拉刷新】批次模式，重置批次数据");
            // Batch paging goes back to its starting state before loadMoreBatches runs: a cursor
            // of Long.MAX_VALUE, an empty cache and adapter, more pages expected, and no load in
            // progress.
            historyFragment.batchCursor = Long.MAX_VALUE;
            historyFragment.loadedBatches.clear();
            historyFragment.batchAdapter.setItems(new ArrayList<>());
            historyFragment.hasMoreBatches = true;
            historyFragment.isLoadingBatches = false;
            historyFragment.loadMoreBatches();
        } else {
            // 【传感器模式】下拉刷新：重置传感器数据
            historyFragment.recordCursor = Integer.MAX_VALUE;
            historyFragment.loadedRecords.clear();
            historyFragment.recordAdapter.setItems(new ArrayList<>());
            historyFragment.hasMoreData = true;
            historyFragment.isLoadingMore = false;
            historyFragment.loadMoreRecords();
        }

        // The indicator is cleared right after the load is started, not when it finishes; the
        // load's error handlers (cases 8 and 13) also clear it.
        historyFragment.binding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void accept(Object obj) {
        // The runtime type of obj depends on the case: a List for 5, 7, 9, 15 and 19, a DataPoint
        // for 6, an Integer for 17, and a Throwable for the error cases and the default.
        int caseId = this.caseId;
        HistoryFragment historyFragment = this.fragment;
        switch (caseId) {
            // Debounces change notifications. Any refresh already queued is removed and a new one
            // is posted 300 ms later. Example: emissions at 0, 100 and 250 ms leave a single
            // refresh, running at 550 ms. Null or empty lists, and any emission during editing,
            // are ignored.
            case 5: {
                List list = (List) obj;
                if (!historyFragment.isEditing() && list != null && !list.isEmpty()) {
                    RefreshRunnable pendingRefresh = historyFragment.refreshRunnable;
                    Handler handler = historyFragment.mainHandler;
                    if (pendingRefresh != null) {
                        handler.removeCallbacks(pendingRefresh);
                    }
                    RefreshRunnable refresh = new RefreshRunnable(historyFragment, 1);
                    historyFragment.refreshRunnable = refresh;
                    handler.postDelayed(refresh, 300L);
                }
                return;
            }
            // recordOffset holds the highest sequence number seen so far; each incoming DataPoint
            // is compared with it to decide whether to insert a row at the top.
            case 6: {
                DataPoint dataPoint = (DataPoint) obj;
                if (!historyFragment.isEditing() && dataPoint != null) {
                    int sequenceNumber = dataPoint.getSequenceNumber();
                    Log.d("HistoryF", "【自动刷新】收到最新数据: seq=" + sequenceNumber + ", lastKnownMaxSeq=" + historyFragment.recordOffset);

                    // 只有新增数据才追加到列表
                    if (sequenceNumber > historyFragment.recordOffset
                            && (historyFragment.recordOffset > 0 || historyFragment.loadedRecords.isEmpty())) {
                        Log.d("HistoryF", "【自动刷新】检测到新数据: seq=" + sequenceNumber);

                        // 追加到列表顶部（新数据应该在最上面）
                        if (historyFragment.binding != null && !historyFragment.isEditing()) {
                            // 检查是否已存在该数据，避免重复添加
                            boolean exists = false;
                            long dataId = dataPoint.getId();
                            // A linear scan by id over every loaded record, so the cost grows with
                            // the number of pages loaded; a matching id blocks a second copy of
                            // the same row.
                            for (Object item : historyFragment.loadedRecords) {
                                if (((MeasurementRecord) item).id == dataId) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                Log.d("HistoryF", "【自动刷新】在顶部插入新数据: seq=" + dataPoint.getSequenceNumber());
                                MeasurementRecord newItem = historyFragment.buildRecordItem(dataPoint);
                                // The item goes to index 0 in both loadedRecords and
                                // adapter.items, so the two lists stay in the same order. Only
                                // notifyItemInserted(0) is sent instead of a full reload; the
                                // HistoryRunnable is posted to the RecyclerView and so runs on a
                                // later pass of the UI thread, after the insertion.
                                historyFragment.loadedRecords.add(0, newItem);
                                HistoryAdapter recordAdapter = historyFragment.recordAdapter;
                                recordAdapter.items.add(0, newItem);
                                recordAdapter.notifyItemInserted(0);
                                recordAdapter.onItemsChanged();
                                historyFragment.binding.recyclerView.post(new RefreshRunnable(historyFragment, 0));
                            } else {
                                Log.d("HistoryF", "【自动刷新】跳过重复数据: id=" + dataId + ", seq=" + dataPoint.getSequenceNumber());
                            }
                        }
                        // 更新 lastKnownMaxSequenceNumber 为新数据的序号
                        historyFragment.recordOffset = sequenceNumber;
                    } else if (sequenceNumber > historyFragment.recordOffset) {
                        historyFragment.recordOffset = sequenceNumber;
                    }
                }
                return;
            }
            // Handles a page of batch ids. A page shorter than the request means the end was
            // reached. The request size is pageSize after a reset and 20 otherwise: with 20
            // requested and 13 returned, hasMoreBatches becomes false, but those 13 still go on to
            // detail loading.
            case 7: {
                List list2 = (List) obj;
                if (historyFragment.binding != null && !historyFragment.isEditing()) {
                    Log.d("HistoryF", "【成功】加载批次完成 - batchIds.size(): " + (list2 != null ? Integer.valueOf(list2.size()) : "null"));
                    if (list2 != null && !list2.isEmpty()) {
                        // 判断是否可能还有更多：如果返回的数量少于请求的数量，说明可能没有更多了
                        int requestCount = historyFragment.resetPaging ? historyFragment.pageSize : 20;
                        if (list2.size() < requestCount) {
                            historyFragment.hasMoreBatches = false;
                        }
                        // Detail loading starts at the first id with an empty accumulator;
                        // isLoadingBatches is not cleared on this path.
                        historyFragment.loadBatchDetails(list2, 0, new ArrayList<>());
                    } else {
                        // 刷新时如果没有数据，清空列表和缓存
                        if (historyFragment.resetPaging) {
                            historyFragment.loadedBatches.clear();
                            historyFragment.batchAdapter.setItems(new ArrayList<>());
                            historyFragment.resetPaging = false;
                        }

                        historyFragment.hasMoreBatches = false;
                        historyFragment.isLoadingBatches = false;
                        historyFragment.binding.swipeRefresh.setRefreshing(false);
                        // With nothing cached at all, the list is hidden and a "no data yet" toast
                        // appears; otherwise the empty page only means every batch is already
                        // loaded.
                        if (historyFragment.loadedBatches.isEmpty()) {
                            View recyclerView = historyFragment.binding.recyclerView;
                            if (recyclerView != null) {
                                recyclerView.setVisibility(View.GONE);
                            }
                            Toast.makeText(historyFragment.getContext(), R.string.toast_no_batch_data_yet, Toast.LENGTH_SHORT).show();
                        } else {
                            // 非首次加载，显示"已加载全部"消息
                            Toast.makeText(historyFragment.getContext(), R.string.toast_all_batches_loaded, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
            case 8: {
                // The failure clears the loading flag and the refresh indicator, so a later pull
                // or scroll can request batch ids again.
                Throwable th = (Throwable) obj;
                historyFragment.isLoadingBatches = false;
                historyFragment.binding.swipeRefresh.setRefreshing(false);
                Log.e("HistoryF", "加载批次ID失败", th);
                Context context = historyFragment.getContext();
                String formattedString = historyFragment.getString(R.string.toast_load_failed, th.getMessage());
                Toast.makeText(context, formattedString, Toast.LENGTH_SHORT).show();
                return;
            }
            // Handles the sensor list. sensorCache is rebuilt from scratch on each emission, so
            // sensors missing from the new list do not linger; a repeated sensor id keeps the last
            // Sensor put into the map.
            case 9: {
                List list3 = (List) obj;
                if (!historyFragment.isEditing()) {
                    ArrayList listDistinctSensors = ListUtils.distinctSensors(list3);
                    Log.d("HistoryF", ">>> [传感器列表] 加载完成，数量: " + listDistinctSensors.size());
                    Log.d("HistoryF", ">>> [传感器列表] 当前 selectedSensorId: " + historyFragment.selectedSensorId);

                    // 缓存传感器信息
                    historyFragment.sensorCache.clear();
                    for (Sensor sensor : (ArrayList<Sensor>) listDistinctSensors) {
                        historyFragment.sensorCache.put(sensor.getSensorId(), sensor);
                    }

                    if (!listDistinctSensors.isEmpty()) {
                        ArrayList<String> strings = ListUtils.extractSensorIds(listDistinctSensors);
                        // 打印每个传感器ID和名称
                        for (Sensor sensor : (ArrayList<Sensor>) listDistinctSensors) {
                            Log.d("HistoryF", ">>> [传感器列表] 传感器ID: " + sensor.getSensorId() + ", 名称: " + sensor.getName());
                        }
                        historyFragment.sensorAdapter.setSensorIds(strings);
                        historyFragment.sensorAdapter.setSensors(listDistinctSensors);
                        historyFragment.updateSensorList(listDistinctSensors);

                        // 从 HistoryViewModel 恢复之前选中的传感器
                        boolean fromViewModel = false;
                        // A saved id from the view model is used only when the fragment has no
                        // selection and the id is still in the current list.
                        if (historyFragment.selectedSensorId == null) {
                            String savedSensorId = historyFragment.viewModel.currentDeviceAddress;
                            if (savedSensorId != null && strings.contains(savedSensorId)) {
                                historyFragment.selectedSensorId = savedSensorId;
                                historyFragment.sensorAdapter.setSelectedSensor(savedSensorId);
                                Log.d("HistoryF", ">>> [传感器列表] 从ViewModel恢复选中ID: " + savedSensorId);
                                fromViewModel = true;
                            }
                        }

                        Log.d("HistoryF", ">>> [传感器列表] IDs: " + strings + ", 包含 selectedSensorId: " + (strings.contains(historyFragment.selectedSensorId)));

                        // A reload is needed when the selection was just restored, or when the
                        // current one is absent. ArrayList.contains(null) is false, so a null
                        // selection also falls back to the first sensor. Example: selected S2 with
                        // list [S1, S3] switches to S1, stores S1 in the view model, and reloads.
                        // A selection already present and not restored keeps the records already
                        // shown.
                        boolean reload = fromViewModel;
                        if (!strings.contains(historyFragment.selectedSensorId)) {
                            Log.d("HistoryF", ">>> [传感器列表] selectedSensorId 不在列表中，切换到第一个: " + strings.get(0));
                            String str = strings.get(0);
                            historyFragment.selectedSensorId = str;
                            // 同时更新 HistoryViewModel 保存的传感器ID
                            historyFragment.viewModel.currentDeviceAddress = str;
                            historyFragment.sensorAdapter.setSelectedSensor(str);
                            reload = true;
                        }
                        // Paging state is reset before subscribing and loading. recordOffset of 0
                        // makes the first auto-refresh DataPoint (case 6) set the baseline rather
                        // than insert a row.
                        if (reload) {
                            historyFragment.hasMoreData = true;
                            historyFragment.isLoadingMore = false;
                            historyFragment.loadedRecords.clear();
                            historyFragment.recordCursor = Integer.MAX_VALUE;
                            historyFragment.recordOffset = 0;

                            // 订阅传感器数据自动刷新（增量获取新数据）
                            historyFragment.subscribeAutoRefresh();

                            // 订阅传感器标准值更新
                            historyFragment.observeSensors();
                            historyFragment.loadHistory();
                        }
                        Log.d("HistoryF", "更新传感器Tab: " + listDistinctSensors.size() + " 个传感器");
                    } else {
                        Log.w("HistoryF", ">>> [传感器列表] sensors 为空或 null");
                    }
                }
                return;
            }
            case 10: {
                // As a fallback, a new instance with case 14 is handed to
                // viewModel.sensorsLiveData; case 14 reaches the default branch of t, which
                // expects a Map of SensorInfo values.
                Throwable th2 = (Throwable) obj;
                Log.e("HistoryF", "加载传感器列表失败", th2);
                // 提供默认传感器列表作为降级方案
                historyFragment.viewModel.deviceStates.observe(historyFragment.getViewLifecycleOwner(), new HistoryCallback(historyFragment, 14));
                return;
            }
            // A failed record page clears isLoadingMore and the refresh indicator, so another page
            // request can start.
            case 13: {
                Throwable th3 = (Throwable) obj;
                historyFragment.isLoadingMore = false;
                historyFragment.binding.swipeRefresh.setRefreshing(false);
                Log.e("HistoryF", "【失败】加载数据失败", th3);
                Context context3 = historyFragment.getContext();
                String formattedString4 = historyFragment.getString(R.string.toast_load_failed, th3.getMessage());
                Toast.makeText(context3, formattedString4, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the sensor matching selectedSensorId updates the header, and the loop ends at
            // the first match. The values are formatted with one decimal in the default locale:
            // standard 12.34 shows "12.3" plus the unit.
            case 15: {
                List list4 = (List) obj;
                if (!historyFragment.isEditing() && list4 != null) {
                    Iterator it = list4.iterator();
                    while (it.hasNext()) {
                        Sensor sensor = (Sensor) it.next();
                        if (historyFragment.selectedSensorId.equals(sensor.getSensorId())) {
                            if (sensor.getStandardSize() != null) {
                                String strFormat2 = String.format(Locale.getDefault(), "%.1f %s", sensor.getStandardSize(), historyFragment.getString(R.string.value_unit));
                                historyFragment.binding.standardValueText.setText(historyFragment.getString(R.string.standard_value_format, strFormat2));
                            } else {
                                String str2 = "-- " + historyFragment.getString(R.string.value_unit);
                                historyFragment.binding.standardValueText.setText(historyFragment.getString(R.string.standard_value_format, str2));
                            }
                            // Both bounds must be present; if either is null, both sides show
                            // "--". Example: lower 10.0 and upper 12.5 give "10.0 ~ 12.5" plus the
                            // unit.
                            if (sensor.getUpperBound() != null && sensor.getLowerBound() != null) {
                                String strFormat3 = String.format(Locale.getDefault(), "%.1f ~ %.1f %s", sensor.getLowerBound(), sensor.getUpperBound(), historyFragment.getString(R.string.value_unit));
                                historyFragment.binding.toleranceText.setText(historyFragment.getString(R.string.tolerance_range_format, strFormat3));
                            } else {
                                String str3 = "-- ~ -- " + historyFragment.getString(R.string.value_unit);
                                historyFragment.binding.toleranceText.setText(historyFragment.getString(R.string.tolerance_range_format, str3));
                            }
                            return;
                        }
                    }
                }
                return;
            }
            case 16: {
                Throwable th4 = (Throwable) obj;
                Log.e("HistoryF", "加载传感器配置失败", th4);
                // These placeholders are the same text shown when a sensor has no configured
                // values, so a failed load looks like an unconfigured sensor.
                String str4 = "-- " + historyFragment.getString(R.string.value_unit);
                historyFragment.binding.standardValueText.setText(historyFragment.getString(R.string.standard_value_format, str4));
                String str5 = "-- ~ -- " + historyFragment.getString(R.string.value_unit);
                historyFragment.binding.toleranceText.setText(historyFragment.getString(R.string.tolerance_range_format, str5));
                return;
            }
            // Receives the total count for select-all; null counts as 0. allSelected is true only
            // for a positive count, so a count of 0 leaves the checkbox unchecked. The flag goes
            // to whichever adapter matches batchMode, and the text shows this total rather than a
            // page count.
            case 17: {
                Integer num = (Integer) obj;
                int count = num == null ? 0 : num.intValue();
                historyFragment.selectedCount = count;
                boolean allSelected = count > 0;
                historyFragment.allSelected = allSelected;
                historyFragment.selectionMode = allSelected;
                if (historyFragment.batchMode) {
                    historyFragment.batchAdapter.setAllSelected(allSelected);
                } else {
                    historyFragment.recordAdapter.setAllSelected(allSelected);
                }
                historyFragment.binding.deleteCountText.setText(historyFragment.getString(R.string.delete_count, Integer.valueOf(count)));
                historyFragment.binding.selectAllCheckBox.setChecked(historyFragment.allSelected);
                // 显示统计提示
                Toast.makeText(historyFragment.getContext(), R.string.select_all_scope_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            // If counting fails, the selection is cleared and the box is unchecked, so a partly
            // applied select-all does not remain.
            case 18: {
                Throwable th5 = (Throwable) obj;
                historyFragment.clearSelection();
                historyFragment.binding.selectAllCheckBox.setChecked(false);
                Log.e("HistoryF", "全选统计失败", th5);
                return;
            }
            // Refreshes sensor names for the batch header; a null or empty list leaves the names
            // shown as they are.
            case 19: {
                List list5 = (List) obj;
                if (list5 != null && !list5.isEmpty()) {
                    // 更新传感器名称
                    historyFragment.updateSensorList(list5);
                    Log.d("HistoryF", "【批次表头】已更新传感器名称 (通过 updateBatchHeaderNames)");
                }
                return;
            }
            // Delete failures reset the view model's deleting state after the toast; the default
            // branch below only shows the toast.
            case 20: {
                Throwable th6 = (Throwable) obj;
                Log.e("HistoryF", "删除失败", th6);
                Toast.makeText(historyFragment.getContext(), historyFragment.getString(R.string.toast_delete_failed, th6.getMessage()), Toast.LENGTH_SHORT).show();
                historyFragment.viewModel.setDeleting(false);
                return;
            }
            case 21: {
                Throwable th7 = (Throwable) obj;
                Log.e("HistoryF", "删除批次失败", th7);
                Toast.makeText(historyFragment.getContext(), historyFragment.getString(R.string.toast_delete_failed, th7.getMessage()), Toast.LENGTH_SHORT).show();
                historyFragment.viewModel.setDeleting(false);
                return;
            }
            default: {
                // Any case number not listed above ends here, and obj is cast to Throwable.
                Throwable th8 = (Throwable) obj;
                Toast.makeText(historyFragment.getContext(), historyFragment.getString(R.string.toast_delete_failed, th8.getMessage()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public final void onResult(String str) {
        // Works the same for every caseId: picking a sensor tab always switches the fragment to
        // that sensor.
        this.fragment.switchSensor(str);
    }

    public final void onSelectionCountChanged(int count) {
        HistoryFragment historyFragment = this.fragment;
        // Case 1 only updates the count text; case 3 handles the record adapter; every other case
        // handles the batch adapter.
        switch (this.caseId) {
            case 1:
                historyFragment.binding.deleteCountText.setText(historyFragment.getString(R.string.delete_count, Integer.valueOf(count)));
                return;
            case 3: {
                CompoundButton checkBox = historyFragment.binding.selectAllCheckBox;
                HistoryAdapter recordAdapter = historyFragment.recordAdapter;
                // The box is checked for a global select-all, for an adapter-wide select-all, or
                // when every loaded item is selected. That last check needs equal sizes and every
                // item id present. Example: items 1, 2, 3 with selection {1, 2, 4} have equal
                // sizes, but 3 is missing, so the box stays unchecked.
                boolean checked = historyFragment.allSelected || recordAdapter.allSelected;
                // 当前页全部条目都已选中时也视为全选
                if (!checked && !recordAdapter.items.isEmpty()) {
                    Selection selectedItems = recordAdapter.selectedItems;
                    if (selectedItems.selected.size() == recordAdapter.items.size()) {
                        checked = true;
                        for (int i = 0; i < recordAdapter.items.size(); i++) {
                            long id = ((MeasurementRecord) recordAdapter.items.get(i)).id;
                            if (!selectedItems.selected.containsKey(id)) {
                                checked = false;
                                break;
                            }
                        }
                    }
                }
                checkBox.setChecked(checked);
                // During a global select-all the shown count is selectedCount from the count query
                // (case 17); otherwise it is the count passed in by the adapter.
                historyFragment.binding.deleteCountText.setText(historyFragment.getString(R.string.delete_count, Integer.valueOf(historyFragment.allSelected ? historyFragment.selectedCount : count)));
                return;
            }
            // Mirrors case 3 for batches, comparing BatchHistoryItem ids against the batch
            // adapter's selection.
            default: {
                CompoundButton checkBox2 = historyFragment.binding.selectAllCheckBox;
                BatchHistoryAdapter batchAdapter = historyFragment.batchAdapter;
                boolean checked = historyFragment.allSelected || batchAdapter.allSelected;
                // 当前页全部批次都已选中时也视为全选
                if (!checked) {
                    ArrayList items = batchAdapter.items;
                    if (!items.isEmpty()) {
                        Selection selectedItems = batchAdapter.selectedItems;
                        if (selectedItems.selected.size() == items.size()) {
                            checked = true;
                            for (int i = 0; i < items.size(); i++) {
                                long id = ((BatchHistoryItem) items.get(i)).batchId;
                                if (!selectedItems.selected.containsKey(id)) {
                                    checked = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                checkBox2.setChecked(checked);
                historyFragment.binding.deleteCountText.setText(historyFragment.getString(R.string.delete_count, Integer.valueOf(historyFragment.allSelected ? historyFragment.selectedCount : count)));
                return;
            }
        }
    }

    @Override
    public final void onChanged(Object obj) {
        int caseId = this.caseId;
        HistoryFragment historyFragment = this.fragment;
        // The runtime type of obj depends on the case: a Boolean editing flag for 11, an
        // AcquisitionMode for 12, and a Map of SensorInfo for all others.
        switch (caseId) {
            // Edit mode shows the edit bar and turns on selection on the adapter for the current
            // mode only. Leaving edit mode calls selectedItems.clear() and clears allSelected before
            // the items are redrawn. Pull-to-refresh is disabled for as long as editing lasts.
            case 11: {
                Boolean editing = (Boolean) obj;
                historyFragment.binding.editBar.setVisibility(editing.booleanValue() ? View.VISIBLE : View.GONE);
                if (historyFragment.batchMode) {
                    BatchHistoryAdapter batchHistoryAdapter = historyFragment.batchAdapter;
                    batchHistoryAdapter.selectionMode = editing;
                    if (!editing) {
                        batchHistoryAdapter.selectedItems.clear();
                        batchHistoryAdapter.allSelected = false;
                    }
                    batchHistoryAdapter.notifyDataSetChanged();
                } else {
                    HistoryAdapter historyAdapter = historyFragment.recordAdapter;
                    historyAdapter.selectionMode = editing;
                    if (!editing) {
                        historyAdapter.selectedItems.clear();
                        historyAdapter.allSelected = false;
                    }
                    historyAdapter.notifyDataSetChanged();
                }
                historyFragment.binding.swipeRefresh.setEnabled(!editing);
                // Entering edit mode always sets pendingRefresh and cancels loading. As a result,
                // every exit from edit mode runs refreshHistoryData once, after the selection,
                // checkbox and count text are reset.
                if (editing) {
                    historyFragment.pendingRefresh = true;
                    historyFragment.cancelLoading();
                    historyFragment.binding.swipeRefresh.setRefreshing(false);
                } else {
                    historyFragment.clearSelection();
                    historyFragment.binding.selectAllCheckBox.setChecked(false);
                    historyFragment.binding.deleteCountText.setText(R.string.delete_count_zero);
                    if (historyFragment.pendingRefresh) {
                        historyFragment.pendingRefresh = false;
                        historyFragment.refreshHistoryData();
                    }
                }
                return;
            }
            case 12: {
                // Only LINKED means batch mode. Nothing happens unless the mode actually changes,
                // so repeated emissions of the same mode do not reset the list.
                AcquisitionMode acquisitionMode = (AcquisitionMode) obj;
                boolean batchMode = acquisitionMode == AcquisitionMode.LINKED;
                Log.d("HistoryF", "采集模式变更 - " + acquisitionMode.getValue() + ", 批次模式: " + batchMode);
                if (batchMode != historyFragment.batchMode) {
                    historyFragment.batchMode = batchMode;
                    Log.d("HistoryF", "【switchDisplayMode】切换到 " + (batchMode ? "批次模式" : "传感器模式"));

                    if (batchMode) {
                        // 【批次模式】重置为显示批次列表
                        historyFragment.batchCursor = Long.MAX_VALUE;
                        historyFragment.loadedBatches.clear();
                        historyFragment.batchAdapter.setItems(new ArrayList<>());
                        historyFragment.hasMoreBatches = true;
                        historyFragment.isLoadingBatches = false;
                        historyFragment.binding.recyclerView.setAdapter(historyFragment.batchAdapter);
                        historyFragment.binding.sensorHeader.setVisibility(View.GONE);
                        historyFragment.binding.batchHeader.setVisibility(View.VISIBLE);
                        historyFragment.binding.batchFooter.setVisibility(View.VISIBLE);
                        historyFragment.binding.sensorFooter.setVisibility(View.GONE);
                        // Sensors are fetched again so case 19 can fill in the batch header names;
                        // errors go to LogErrorConsumer.
                        Flowable sensors = historyFragment.viewModel.sensorRepository.observeSensors().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        if (batchSensorsDisposable != null) {
                            historyFragment.lifecycleDisposables.remove(batchSensorsDisposable);
                        }
                        Disposable observer = sensors.subscribe(new HistoryCallback(historyFragment, 19), new LogErrorConsumer(2));
                        batchSensorsDisposable = observer;
                        historyFragment.lifecycleDisposables.add(observer);
                        Log.d("HistoryF", "【批次模式】重置状态: lastLoadedBatchSequenceNumber=MAX, hasMoreBatches=true");
                        historyFragment.subscribeAutoRefresh();
                        historyFragment.loadMoreBatches();
                    } else {
                        // 【传感器模式】切回传感器数据显示
                        historyFragment.binding.recyclerView.setAdapter(historyFragment.recordAdapter);
                        historyFragment.binding.sensorHeader.setVisibility(View.VISIBLE);
                        historyFragment.binding.batchHeader.setVisibility(View.GONE);
                        historyFragment.binding.batchFooter.setVisibility(View.GONE);
                        historyFragment.binding.sensorFooter.setVisibility(View.VISIBLE);

                        // 【关键】恢复 selectedSensorId（如果被清空，从 HistoryViewModel 恢复）
                        if (historyFragment.selectedSensorId == null) {
                            String savedSensorId = historyFragment.viewModel.currentDeviceAddress;
                            if (savedSensorId != null) {
                                historyFragment.selectedSensorId = savedSensorId;
                                Log.d("HistoryF", "【switchDisplayMode】恢复 selectedSensorId: " + savedSensorId);
                            }
                        }
                        Log.d("HistoryF", "【switchDisplayMode-传感器模式】selectedSensorId=" + historyFragment.selectedSensorId);

                        // 恢复传感器选中状态
                        String selectedSensorId = historyFragment.selectedSensorId;
                        if (selectedSensorId != null) {
                            historyFragment.sensorAdapter.setSelectedSensor(selectedSensorId);
                            historyFragment.switchSensor(historyFragment.selectedSensorId);
                        } else {
                            // 如果 selectedSensorId 为空，等待传感器列表加载后处理
                            Log.w("HistoryF", "【switchDisplayMode-传感器模式】selectedSensorId 为空，等待传感器列表加载");
                            historyFragment.refreshHistoryData();
                        }
                    }
                }
                return;
            }
            // Fallback path for instances built with case 14 in accept. Each SensorInfo becomes a
            // Sensor: sensorKey as id, defaultName as name, customName as workpiece name. Unlike
            // case 9, it neither fills sensorCache nor resets paging itself. It switches only when
            // the current selection, null included, is not in the list, and then to the first id.
            default: {
                Map map = (Map) obj;
                if (!historyFragment.isEditing() && map != null && !map.isEmpty()) {
                    ArrayList arrayList = new ArrayList<>();
                    Iterator it = map.values().iterator();
                    while (it.hasNext()) {
                        SensorInfo sensorInfo = (SensorInfo) it.next();
                        Sensor sensor = new Sensor();
                        sensor.setSensorId(sensorInfo.sensorKey);
                        sensor.setName(sensorInfo.defaultName);
                        sensor.setWorkpieceName(sensorInfo.customName);
                        arrayList.add(sensor);
                    }
                    ArrayList listDistinctSensors = ListUtils.distinctSensors(arrayList);
                    ArrayList strings = ListUtils.extractSensorIds(listDistinctSensors);
                    Log.d("HistoryF", ">>> [降级] 使用 SensorDataMap，IDs: " + strings);
                    historyFragment.sensorAdapter.setSensorIds(strings);
                    historyFragment.sensorAdapter.setSensors(listDistinctSensors);
                    historyFragment.updateSensorList(listDistinctSensors);
                    if (!strings.isEmpty() && !strings.contains(historyFragment.selectedSensorId)) {
                        historyFragment.switchSensor((String) strings.get(0));
                    }
                }
                return;
            }
        }
    }

    /** onSelectionCountChanged under the name the list adapters report the count by. */
    @Override
    public final void updateSelectionState(int count) {
        onSelectionCountChanged(count);
    }
}
