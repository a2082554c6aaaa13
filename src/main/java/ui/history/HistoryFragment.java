/*
 * Shows a list of stored sensor measurements that loads page by page, in one of two modes: rows
 * for a single selected sensor, or whole measurement batches across all sensors. The build step
 * K() wires the adapters, listeners and sensor-list stream. After that, loadHistory,
 * loadMoreRecords and loadMoreBatches pull pages with a descending cursor, and
 * subscribeAutoRefresh keeps one live database query that can start reloads. Every loader first
 * checks that binding is non-null and that edit mode (isExporting) is off, so late callbacks and
 * selection never see the list change. The teardown methods B() and C() dispose subscriptions and
 * null the binding.
 */
package ui.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.content.ContextWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.databinding.FragmentHistoryBinding;
import com.fennodex.sensordata.domain.model.StorageMode;
import com.fennodex.sensordata.domain.model.ToleranceResult;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.acquisition.BatchIdQuery;
import app.acquisition.DataPointPageQuery;
import app.acquisition.DaoHolder;
import app.acquisition.PointsByBatchCallable;
import app.common.CommonCallbacks;
import app.data.dao.DataPointDao;
import app.data.dao.QueryTask;
import app.history.ScrollLoadListener;
import app.history.SensorTabAdapter;
import app.sensor.at.AtResponseParser;
import app.sensor.callbacks.BatchHistoryAdapter;
import app.sensor.callbacks.BatchHistoryItem;
import app.sensor.callbacks.HistoryAdapter;
import app.sensor.callbacks.MeasurementRecord;
import app.sensor.ui.ListUtils;
import app.sensor.ui.SensorNameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.fragment.app.FragmentManager;

import androidx.room.RoomSQLiteQuery;
import app.task.QueryFlows;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class HistoryFragment extends Fragment implements GeneratedComponentManager<Object> {
    public static final int INITIAL_STATE = 0;

    /**
     * Wrapped context built once by initializeComponentContext; i() and the cloned inflater in E()
     * hand it out instead of the base context.
     */
    public ContextWrapper hiltContext;
    public boolean contextReady;
    /**
     * Volatile so the double-checked creation in generatedComponent() publishes a fully built
     * instance to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Guards the one-time injection cast in x() and y(), which can both run for one attach.
     */
    public boolean injected = false;

    public FragmentHistoryBinding binding;
    public MainViewModel viewModel;
    public SensorTabAdapter sensorAdapter;
    public HistoryAdapter recordAdapter;
    public BatchHistoryAdapter batchAdapter;
    /**
     * Null means no sensor is chosen, and loadHistory then hides the record list.
     */
    public String selectedSensorId = null;

    /**
     * Set by loadBatchData for a full reload. The next batch page starts from the top, and
     * loadBatchDetails replaces loadedBatches instead of appending, then clears the flag.
     */
    public boolean resetPaging = false;

    public boolean selectionMode = false;
    public int selectedCount = 0;

    /**
     * Picks which adapter K() installs and which branch the refresh, load and auto-refresh methods
     * take.
     */
    public boolean batchMode = false;
    public final ArrayList<String> sensorIds = new ArrayList<>();

    /**
     * Only used as the limit while resetPaging is set. loadBatchData sets it to max(20, loaded
     * count), so a reload after scrolling to 47 batches fetches 47 again instead of shrinking to
     * 20.
     */
    public int pageSize = 20;
    public boolean hasMoreData = true;
    public boolean isLoadingMore = false;
    /**
     * Records accumulated across pages for the selected sensor; an empty list means the next page
     * starts from the newest row.
     */
    public final ArrayList<MeasurementRecord> loadedRecords = new ArrayList<>();

    public boolean hasMoreBatches = true;
    public boolean isLoadingBatches = false;
    public final ArrayList<BatchHistoryItem> loadedBatches = new ArrayList<>();
    /**
     * Keyset cursors: queries ask for sequence numbers below these, and MAX_VALUE means "start
     * from the newest".
     */
    public int recordCursor = Integer.MAX_VALUE;
    public long batchCursor = Long.MAX_VALUE;
    /**
     * lifecycleDisposables is only cleared in onDestroy; loadDisposables holds in-flight page
     * loads and is cleared by cancelLoading and refreshHistoryData.
     */
    public final CompositeDisposable lifecycleDisposables = new CompositeDisposable();
    public final CompositeDisposable loadDisposables = new CompositeDisposable();
    private Disposable sensorRefreshSubscription;

    public boolean stateFlag;
    /**
     * The single live auto-refresh query; subscribeAutoRefresh disposes the previous one before
     * storing a new one.
     */
    public Disposable dataSubscription;
    public int recordOffset = 0;
    public final boolean autoRefreshEnabled = true;
    public RefreshRunnable refreshRunnable;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read by buildRecordItem for per-sensor fallback tolerances, keyed by sensor id.
     */
    public final HashMap<String, Sensor> sensorCache = new HashMap<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared MainViewModel comes from a provider built on N(), so it is the same instance
        // other screens obtain that way.
        binding = FragmentHistoryBinding.inflate(inflater, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        return binding.root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposes the lifecycle-scoped streams, the live auto-refresh query and any pending
        // handler callbacks, so nothing posts results after teardown.
        CompositeDisposable disposables = this.lifecycleDisposables;
        if (disposables != null) {
            disposables.clear();
        }
        Disposable subscription = this.dataSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            this.dataSubscription.dispose();
        }
        mainHandler.removeCallbacksAndMessages(null);
        loadedRecords.clear();
    }

    @Override
    public final void onDestroyView() {
        // Cancels in-flight loads before nulling binding; otherwise a late result could reach
        // views that are gone.
        cancelLoading();
        super.onDestroyView();

        HistoryAdapter adapter = this.recordAdapter;
        if (adapter != null) {
            adapter.setItems(new ArrayList<>());
        }
        loadedRecords.clear();

        // Null binding is the signal every loader checks before touching views.
        binding = null;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Inflated views get the wrapped context rather than the plain one.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Hiding the screen drops edit mode so a stale selection is not kept; showing it resets
        // and reloads from the first page.
        if (hidden) {
            Boolean exporting = viewModel.exporting.getValue();
            if (Boolean.TRUE.equals(exporting)) {
                viewModel.setExporting(false);
                Log.d("HistoryF", "onHiddenChanged - 已取消编辑模式");
            }
        } else {
            Log.d("HistoryF", "onHiddenChanged - 页面可见，刷新历史数据");
            refreshHistoryData();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads acquisition settings on each return; the acquisitionMode observer registered in
        // K() reacts to the result.
        viewModel.loadAcquisitionSettings();
        Log.d("HistoryF", "onResume - 重新加载采集模式");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Each HistoryCallback carries a numeric selector: 0 handles tab clicks, 9/10 the sensor
        // list and its error, 11/12 the edit-mode and acquisition-mode observers.
        sensorAdapter = new SensorTabAdapter(new HistoryCallback(this, 0));
        RecyclerView tabs = binding.historyTabs;
        getContext();
        tabs.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        binding.historyTabs.setAdapter(sensorAdapter);

        recordAdapter = new HistoryAdapter();
        batchAdapter = new BatchHistoryAdapter();
        getContext();
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        binding.historyList.setLayoutManager(lm);
        // The list adapter is chosen once, from batchMode as it is when K() runs.
        if (batchMode) {
            binding.historyList.setAdapter(batchAdapter);
        } else {
            binding.historyList.setAdapter(recordAdapter);
        }
        recordAdapter.setItems(new ArrayList<>());
        batchAdapter.setItems(new ArrayList<>());

        // The scroll listener gets the same layout manager the list uses.
        binding.historyList.addOnScrollListener(new ScrollLoadListener(this, lm, 1));
        batchAdapter.listener = new BatchDetailCallback(this, 0);
        recordAdapter.selectionListener = new HistoryCallback(this, 1);

        binding.swipeRefreshHistory.setColorSchemeResources(R.color.primary);
        binding.swipeRefreshHistory.setOnRefreshListener(new HistoryCallback(this, 2));

        bindListeners();
        bindListeners();

        // This sensor-list subscription goes into lifecycleDisposables, so B() ends it.
        Flowable sensors = viewModel.sensorRepository.observeSensors().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        HistoryCallback onSensors = new HistoryCallback(this, 9);
        HistoryCallback onSensorsError = new HistoryCallback(this, 10);
        Disposable sensorSubscriber = sensors.subscribe(onSensors, onSensorsError);
        lifecycleDisposables.add(sensorSubscriber);

        // Both observers are tied to the owner returned by p(), so they stop with it.
        viewModel.exporting.observe(getViewLifecycleOwner(), new HistoryCallback(this, 11));
        viewModel.acquisitionMode.observe(getViewLifecycleOwner(), new HistoryCallback(this, 12));

        // Armed last, because its change callbacks may reload the list and need the adapters
        // created above.
        subscribeAutoRefresh();
    }

    /**
     * True only when s() holds, z is false, the fragment manager reports no K() state, and no
     * fragment tagged "batch_detail" exists, which keeps a second detail screen from stacking on a
     * fast double tap.
     */
    public final boolean canOpenBatchDetail() {
        boolean added = isAdded();
        boolean canOpen = false;
        if (added && !isDetached()) {
            FragmentManager fragmentManager = getParentFragmentManager();
            if (!fragmentManager.isStateSaved() && fragmentManager.findFragmentByTag("batch_detail") == null) {
                canOpen = true;
            }
        }
        return canOpen;
    }

    public final void clearSelection() {
        selectionMode = false;
        allSelected = false;
        selectedCount = 0;
        HistoryAdapter adapter = this.recordAdapter;
        if (adapter != null) {
            adapter.setSelectionMode(false);
        }
        BatchHistoryAdapter batch = this.batchAdapter;
        if (batch != null) {
            batch.setSelectionMode(false);
        }
    }

    public final void showDeleteConfirm(boolean isBatch) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        dialog.setTitle(R.string.confirm_delete_title);
        // The count shown is selectedCount as it stands when the dialog opens; DeleteClickListener
        // receives isBatch to know which selection to delete.
        String message = getString(isBatch ? R.string.confirm_delete_batches_message
                : R.string.confirm_delete_records_message, selectedCount);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.delete, new DeleteConfirmClickListener(this, isBatch));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Each tolerance field falls back separately from the data point to the cached sensor, so a
     * point with only an upper bound still inherits the standard size and lower bound.
     */
    public final MeasurementRecord buildRecordItem(DataPoint dp) {
        String sensorId = dp.getSensorId();
        Sensor sensor = sensorCache.get(sensorId);

        Double standardPosition = dp.getStandardSize();
        Double upperBound = dp.getUpperBound();
        Double lowerBound = dp.getLowerBound();

        if (standardPosition == null && sensor != null) {
            standardPosition = sensor.getStandardSize();
        }
        if (upperBound == null && sensor != null) {
            upperBound = sensor.getUpperBound();
        }
        if (lowerBound == null && sensor != null) {
            lowerBound = sensor.getLowerBound();
        }

        // A stored deviation wins. Otherwise it is value minus standard, e.g. 10.05 − 10.00 =
        // 0.05. With neither, it stays 0.0.
        double deviation = 0.0;
        if (dp.getDeviation() != null) {
            deviation = dp.getDeviation();
        } else if (standardPosition != null) {
            deviation = dp.getValue() - standardPosition;
        }

        ToleranceResult toleranceResult = AtResponseParser.computeTolerance(
                dp.getValue(), standardPosition, upperBound, lowerBound);

        // Only the exact string "auto" gives AUTO; any other mode, including null, becomes MANUAL.
        StorageMode storageMode = "auto".equals(dp.getMode()) ? StorageMode.AUTO : StorageMode.MANUAL;
        int sequenceNumber = dp.getSequenceNumber();
        long id = dp.getId();
        dp.getSensorId();
        double value = dp.getValue();
        long timestamp = dp.getTimestamp();
        String measurementUnit = dp.getMeasurementUnit();

        MeasurementRecord record = new MeasurementRecord();
        record.id = id;
        record.index = sequenceNumber;
        record.value = value;
        record.elapsedMillis = timestamp;
        record.storageMode = storageMode;
        record.toleranceResult = toleranceResult;
        record.deviation = deviation;
        record.measurementUnit = measurementUnit;
        record.sensorName = null;
        record.operator = dp.getOperator();
        // The record lists key rows by timestamp, so it carries the row id, the value deletes use.
        record.timestamp = id;

        return record;
    }

    public final void initializeComponentContext() {
        // Runs only while hiltContext is null; contextReady records whether the base context is
        // kept for i().
        if (hiltContext == null) {
            Context context = super.getContext();
            hiltContext = FragmentComponentManager.createContextWrapper(context, this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final boolean isEditing() {
        MainViewModel model = this.viewModel;
        // A null model or a null isExporting value counts as not editing.
        return model != null && Boolean.TRUE.equals(model.exporting.getValue());
    }

    /**
     * Fetches the points of one batch per step, asynchronously, for batchSeqs[index]; the
     * consumers receive index, the list and accumulated so the chain can go on from them. The
     * terminal branch runs once index reaches the list size.
     */
    public final void loadBatchDetails(List<Long> batchSeqs, int index, List<BatchHistoryItem> accumulated) {
        if (binding == null || isEditing()) return;
        if (index >= batchSeqs.size()) {
            int totalAfter = loadedBatches.size() + accumulated.size();
            Log.d("HistoryF", "【完成】所有批次详情加载完成，共 " + totalAfter + " 个批次");
            // On a reset, the old pages are dropped only now, so the list keeps showing old data
            // until the new set is ready.
            if (resetPaging) {
                loadedBatches.clear();
                resetPaging = false;
            }
            if (!accumulated.isEmpty()) {
                loadedBatches.addAll(accumulated);
                // The next page continues below the last batch fetched, e.g. batches 50, 49, 48
                // leave the cursor at 48 and the next query asks for < 48. An empty result keeps
                // the old cursor.
                batchCursor = accumulated.get(accumulated.size() - 1).index;
            }
            // A copy is passed so the adapter never shares loadedBatches.
            batchAdapter.setItems(new ArrayList<>(loadedBatches));
            isLoadingBatches = false;
            binding.swipeRefreshHistory.setRefreshing(false);
            View list = binding.historyList;
            if (list != null) {
                list.setVisibility(View.VISIBLE);
            }
            Log.d("HistoryF", "【批次分页】last seq=" + batchCursor + ", hasMoreBatches=" + hasMoreBatches);
            return;
        }
        long batchSeq = batchSeqs.get(index);
        DaoHolder repository = viewModel.dataRepository;
        PointsByBatchCallable callable = new PointsByBatchCallable(repository, batchSeq);
        // Each async step is added to loadDisposables, so cancelLoading can stop the chain midway.
        Single single = Single.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        BatchDetailConsumer onDetails = new BatchDetailConsumer(this, accumulated, batchSeq, batchSeqs, index);
        BatchDetailConsumer onDetailsError = new BatchDetailConsumer(this, batchSeq, batchSeqs, index, accumulated);
        Disposable observer = single.subscribe(onDetails, onDetailsError);
        loadDisposables.add(observer);
    }

    public final void loadMoreBatches() {
        if (binding == null || isEditing()) return;
        // One batch load at a time; isLoadingBatches is cleared when loadBatchDetails finishes or
        // by cancelLoading.
        if (isLoadingBatches || !hasMoreBatches) return;
        isLoadingBatches = true;

        // The pull-to-refresh spinner only shows for the first page; later pages load silently.
        if (loadedBatches.isEmpty()) {
            binding.swipeRefreshHistory.setRefreshing(true);
        }

        // A reset or an empty list restarts from the newest batch whatever batchCursor holds.
        long lastSeq = (resetPaging || loadedBatches.isEmpty()) ? Long.MAX_VALUE : batchCursor;
        Log.d("HistoryF", "【加载更多批次】开始加载, 游标batchSequenceNumber < " + lastSeq);

        DaoHolder repository = viewModel.dataRepository;
        // Normal pages fetch 20 batch ids; a reset fetches pageSize to rebuild what was shown.
        int limit = resetPaging ? pageSize : 20;
        BatchIdQuery query = new BatchIdQuery(repository, lastSeq, limit);
        Single single = Single.fromCallable(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Selector 7 receives the batch ids and 8 the error; both share the observer kept in
        // loadDisposables.
        HistoryCallback onBatchIds = new HistoryCallback(this, 7);
        HistoryCallback onBatchIdsError = new HistoryCallback(this, 8);
        Disposable observer = single.subscribe(onBatchIds, onBatchIdsError);
        loadDisposables.add(observer);
    }

    public final void loadMoreRecords() {
        if (binding == null || isEditing()) return;
        if (isLoadingMore || !hasMoreData) {
            Log.d("HistoryF", new StringBuilder("跳过加载更多: isLoadingMore=")
                    .append(isLoadingMore).append(", hasMoreData=").append(hasMoreData)
                    .append(", selectedSensorId=").append(selectedSensorId).toString());
            return;
        }

        isLoadingMore = true;

        if (loadedRecords.isEmpty()) {
            binding.swipeRefreshHistory.setRefreshing(true);
        }

        // An empty list starts at MAX_VALUE so the first page is the newest 20 rows for the
        // selected sensor.
        int cursor = loadedRecords.isEmpty() ? Integer.MAX_VALUE : recordCursor;
        Log.d("HistoryF", "【加载更多】开始加载, 游标sequenceNumber < " + cursor);
        DaoHolder repository = viewModel.dataRepository;
        String sensorId = this.selectedSensorId;
        DataPointPageQuery query = new DataPointPageQuery(repository, sensorId, cursor, 20, 0);
        Single single = Single.fromCallable(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // The consumer is given the cursor this request used, so it can compare it with the
        // current state when the page arrives.
        LoadResultConsumer onPage = new LoadResultConsumer(cursor, this);
        HistoryCallback onPageError = new HistoryCallback(this, 13);
        Disposable observer = single.subscribe(onPage, onPageError);
        loadDisposables.add(observer);
    }

    public final void loadHistory() {
        if (binding == null || isEditing()) return;

        if (batchMode) {
            loadMoreBatches();
            return;
        }
        // Record mode with no selected sensor shows nothing instead of querying.
        if (selectedSensorId == null) {
            View list = binding.historyList;
            if (list != null) {
                list.setVisibility(View.GONE);
            }
            return;
        }
        Log.d("HistoryF", "开始加载历史数据 - sensorId: " + selectedSensorId);
        // Resets paging before loading, so loadHistory always starts from the newest record,
        // unlike loadMoreRecords, which continues.
        recordCursor = Integer.MAX_VALUE;
        loadedRecords.clear();
        hasMoreData = true;
        isLoadingMore = false;
        loadMoreRecords();
    }

    public final void loadBatchData() {
        if (binding == null || isEditing()) return;
        // While a batch load runs nothing is reset, because loadMoreBatches would refuse the call
        // and the reset flags would linger.
        if (!isLoadingBatches) {
            pageSize = Math.max(20, loadedBatches.size());
            resetPaging = true;
            batchCursor = Long.MAX_VALUE;
            hasMoreBatches = true;
            loadMoreBatches();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the manager is created at most once even if generatedComponent()
        // races across threads.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    public final void refreshHistoryData() {
        if (binding == null || isEditing()) return;
        Log.d("HistoryF", "【refreshHistoryData】刷新历史数据，重置所有状态");
        // Both branches reset cursor, list and flags, then re-arm auto-refresh before loading, so
        // the new live query follows the current mode and sensor. Page loads still in flight are
        // stopped first, so they cannot append to the fresh list.
        loadDisposables.clear();
        if (batchMode) {
            batchCursor = Long.MAX_VALUE;
            loadedBatches.clear();
            batchAdapter.setItems(new ArrayList<>());
            hasMoreBatches = true;
            isLoadingBatches = false;
            subscribeAutoRefresh();
            loadMoreBatches();
        } else {
            recordCursor = Integer.MAX_VALUE;
            recordOffset = 0;
            loadedRecords.clear();
            recordAdapter.setItems(new ArrayList<>());
            hasMoreData = true;
            isLoadingMore = false;
            subscribeAutoRefresh();
            loadMoreRecords();
        }
    }

    public final void subscribeAutoRefresh() {
        // Only one live query exists at a time; the old one is disposed even when the new one is
        // then skipped for edit mode.
        Disposable subscription = this.dataSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            this.dataSubscription.dispose();
            Log.d("HistoryF", "【自动刷新】取消旧的订阅");
        }

        if (!autoRefreshEnabled || isEditing()) {
            Log.d("HistoryF", "【自动刷新】自动刷新已禁用，跳过设置");
            return;
        }

        // Room re-emits whenever the data_points table changes
        if (batchMode) {
            // Batch mode watches every row, so any insert anywhere triggers selector 5.
            Log.d("HistoryF", "【自动刷新】批次模式，监听数据变化（防抖）");
            DataPointDao dao = viewModel.dataRepository.dao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM data_points ORDER BY timestamp DESC", 0);
            String[] tables = {"data_points"};
            QueryTask task = new QueryTask(dao, query, 1);
            Flowable changes = QueryFlows.buildFlow(dao.database, tables, task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            HistoryCallback onChange = new HistoryCallback(this, 5);
            CommonCallbacks onChangeError = new CommonCallbacks(29);
            Disposable subscriber = changes.subscribe(onChange, onChangeError);
            this.dataSubscription = subscriber;
        } else {
            // Sensor mode watches only the newest row of the selected sensor and delivers it to
            // selector 6.
            Log.d("HistoryF", "【自动刷新】传感器模式，监听传感器ID: "
                    + this.selectedSensorId);
            DaoHolder repository = viewModel.dataRepository;
            String sensorId = this.selectedSensorId;
            DataPointDao dao = repository.dao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM data_points WHERE sensorId = ? ORDER BY sequenceNumber DESC LIMIT 1", 1);
            if (sensorId == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, sensorId);
            }
            String[] tables = {"data_points"};
            QueryTask task = new QueryTask(dao, query, 0);
            Flowable changes = QueryFlows.buildFlow(dao.database, tables, task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            HistoryCallback onChange = new HistoryCallback(this, 6);
            LogErrorConsumer onChangeError = new LogErrorConsumer(0);
            Disposable subscriber = changes.subscribe(onChange, onChangeError);
            this.dataSubscription = subscriber;
        }
    }

    public final void bindListeners() {
        // The two adapter listeners set here replace any earlier ones; selector 3 gets record
        // selection changes and 4 the batch selection count.
        binding.cbSelectAll.setOnCheckedChangeListener(new CheckedChangeListener(0, this));
        binding.btnDeleteSelected.setOnClickListener(new DeleteClickListener(this, 0));
        binding.btnCancelEdit.setOnClickListener(new DeleteClickListener(this, 1));
        recordAdapter.selectionListener = new HistoryCallback(this, 3);
        batchAdapter.selectionCountListener = new HistoryCallback(this, 4);
    }

    public final void cancelLoading() {
        // Disposes the live query, drops a pending RefreshRunnable and stops in-flight page loads.
        // The loading flags are cleared so the next load call is not blocked.
        Disposable subscription = dataSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        RefreshRunnable runnable = this.refreshRunnable;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
            this.refreshRunnable = null;
        }

        loadDisposables.clear();

        isLoadingMore = false;
        isLoadingBatches = false;
    }

    public final void switchSensor(String sensorId) {
        if (isEditing()) {
            return;
        }
        // Selection is cleared only when moving to a different sensor; re-selecting the current
        // one, or the first selection from null, keeps it.
        if (selectedSensorId != null && !selectedSensorId.equals(sensorId)) {
            clearSelection();
        }
        selectedSensorId = sensorId;
        // The view model's currentDeviceAddress follows the tab, so other users of the view model
        // see the same sensor.
        viewModel.currentDeviceAddress = sensorId;
        sensorAdapter.setSelected(sensorId);
        hasMoreData = true;
        isLoadingMore = false;
        loadedRecords.clear();
        recordCursor = Integer.MAX_VALUE;
        recordOffset = 0;
        // The live query is re-armed for the new sensor before reloading; the old one would keep
        // watching the previous id.
        subscribeAutoRefresh();
        Log.d("HistoryF", "【switchSensor】切换到传感器: " + sensorId + ", 重置分页状态: cursor=MAX, hasMoreData=true, isLoadingMore=false, isFirstLoad=true");
        observeSensors();
        loadHistory();
    }

    @Override
    public final Context getContext() {
        // Returns null only when there is no base context and none was kept; otherwise the wrapped
        // context is built if needed.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        initializeComponentContext();
        return hiltContext;
    }

    public final void updateSensorList(List<Sensor> sensors) {
        if (isEditing()) {
            return;
        }
        // The list is copied into safeList before use; sensorIds keeps the same order, which the
        // batch adapter uses for its sensor keys.
        ArrayList<Sensor> safeList = ListUtils.copyOf(sensors);
        sensorIds.clear();
        for (Sensor sensor : safeList) {
            sensorIds.add(sensor.getSensorId());
        }
        BatchHistoryAdapter adapter = batchAdapter;
        if (adapter != null) {
            ArrayList<String> keys = adapter.sensorKeys;
            keys.clear();
            keys.addAll(sensorIds);
            batchAdapter.notifyDataSetChanged();
        }

        FragmentHistoryBinding binding = this.binding;
        if (binding == null) return;

        TextView[] headers = new TextView[]{
                binding.headerSensor1, binding.headerSensor2, binding.headerSensor3, binding.headerSensor4,
                binding.headerSensor5, binding.headerSensor6, binding.headerSensor7, binding.headerSensor8
        };
        View[] dividers = new View[]{
                binding.headerSensorDivider1, binding.headerSensorDivider2, binding.headerSensorDivider3, binding.headerSensorDivider4,
                binding.headerSensorDivider5, binding.headerSensorDivider6, binding.headerSensorDivider7
        };
        // At most eight headers; extra sensors get no column.
        int visibleCount = Math.min(sensorIds.size(), 8);

        for (int i = 0; i < dividers.length; i++) {
            // One divider between each pair of visible headers, e.g. 3 sensors show dividers 1–2,
            // and 0 or 1 sensor shows none.
            dividers[i].setVisibility(i < visibleCount - 1 ? View.VISIBLE : View.GONE);
        }

        for (int i = 0; i < 8; i++) {
            if (i < visibleCount) {
                Sensor sensor = safeList.get(i);
                String displayName;
                // Name order: workpiece name, then the resolved sensor name, then the last five
                // characters of the id, e.g. "SENSOR12345" gives "12345", while ids of five or
                // fewer characters are shown whole.
                if (sensor.getWorkpieceName() != null && !sensor.getWorkpieceName().isEmpty()) {
                    displayName = sensor.getWorkpieceName();
                } else if (sensor.getName() != null && !sensor.getName().isEmpty()) {
                    displayName = SensorNameUtils.resolveSensorName(requireContext(), sensor.getName(), sensor.getSensorId());
                } else {
                    displayName = sensor.getSensorId().length() > 5 ? sensor.getSensorId().substring(sensor.getSensorId().length() - 5) : sensor.getSensorId();
                }
                headers[i].setText(displayName);
                headers[i].setVisibility(View.VISIBLE);
            } else {
                // Unused headers are blanked as well as hidden, so old names do not reappear if
                // the count grows.
                headers[i].setText("");
                headers[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The base factory from super.j() is wrapped by AtResponseParser.wrapViewModelFactory
        // before use.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void observeSensors() {
        // Asks for the sensor list again; results go to selector 15 and errors to 16, separate
        // from the stream subscribed in K().
        Flowable sensors = viewModel.sensorRepository.observeSensors().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        HistoryCallback onSensors = new HistoryCallback(this, 15);
        HistoryCallback onSensorsError = new HistoryCallback(this, 16);
        if (sensorRefreshSubscription != null) {
            lifecycleDisposables.remove(sensorRefreshSubscription);
        }
        sensorRefreshSubscription = sensors.subscribe(onSensors, onSensorsError);
        lifecycleDisposables.add(sensorRefreshSubscription);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = hiltContext;
        // Fails if a second attach brings a different activity than the one the wrapped context
        // was built from.
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        if (!injected) {
            injected = true;
            ((HistoryFragmentInjector) generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Context context) {
        // The superclass runs first, then the wrapped context is prepared and the one-time
        // injection cast is done.
        super.onAttach(context);
        initializeComponentContext();
        if (!injected) {
            injected = true;
            ((HistoryFragmentInjector) generatedComponent()).getClass();
        }
    }

    /** Whether select-all covers every stored row (DeleteClickListener reads it as selectionMode). */
    public boolean allSelected = false;
    /** Set on entering edit mode; leaving it then reloads once. */
    public boolean pendingRefresh = false;
}
