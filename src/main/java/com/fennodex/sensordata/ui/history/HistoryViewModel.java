/*
 * Serves paged history data: fetch requests 20 rows at the current offset, filtered by query when
 * it is set, and updateItems appends the result to items and advances offset. A reset fetch also
 * reloads count. The loading, refreshing and noMoreData fields gate fetch so overlapping or
 * exhausted page loads are skipped.
 */
package com.fennodex.sensordata.ui.history;

import app.acquisition.CountByRange;
import app.acquisition.DaoHolder;
import app.acquisition.DataPointPageQuery;
import app.acquisition.PointsBySensorCallable;
import app.acquisition.RecentDataPointsQuery;
import app.acquisition.SensorQueryCallable;
import app.acquisition.SensorRepository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.acquisition2.ServiceBundle;

import app.data.dao.DataPointDao;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import app.history.HistoryActionConsumer;
import app.history.HistoryListConsumer;
import app.history.LiveDataValueSetter;

import app.protocol.StreamCallbacks;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 历史数据界面的ViewModel
 * 负责历史数据查询、筛选和分页加载
 */
public class HistoryViewModel extends AndroidViewModel {

    // 历史数据列表LiveData
    public final MutableLiveData<List> items = new MutableLiveData<>(new ArrayList<>());
    // 传感器列表LiveData
    public final MutableLiveData<List> records = new MutableLiveData<>(new ArrayList<>());
    // 数据总数LiveData
    public final MutableLiveData<Integer> count = new MutableLiveData<>(0);
    // 加载状态LiveData
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    // 刷新状态LiveData
    public final MutableLiveData<Boolean> refreshing = new MutableLiveData<>(false);
    // 错误消息LiveData
    public final MutableLiveData<String> error = new MutableLiveData<>();

    public final DaoHolder repository;

    // 清空历史数据的用例
    public final ServiceBundle clearHistoryUseCase;

    private Disposable sensorsSubscription;
    private Disposable pageRequest;

    /**
     * A null query sends fetch down the RecentDataPointsQuery and SensorQueryCallable path; a
     * non-null one is passed to DataPointPageQuery and PointsBySensorCallable.
     */
    public String query = null;
    /**
     * Number of rows already appended to items and the start of the next page; updateItems
     * advances it (a reset's page counts from 0, however many resets overlap) and a reset fetch
     * sets it back to 0.
     */
    public int offset = 0;
    // 为true时表示没有更多数据可加载
    public boolean noMoreData = false;

    /**
     * Filters of the time chip (a range, either end open when null) and the status chip (0 all,
     * 1 in tolerance, 2 out of tolerance). updateItems keeps only the rows that pass them; paging
     * still counts the rows read, and keeps reading while less than a page passes.
     */
    public Long startTime;
    public Long endTime;
    public int toleranceFilter;

    public HistoryViewModel(Application application, DaoHolder repository,
                          SensorRepository sensorRepository,
                          ServiceBundle clearHistoryUseCase) {
        super(application);
        this.repository = repository;
        this.clearHistoryUseCase = clearHistoryUseCase;

        // query is still null when the constructor calls fetch(true), so the first page comes from
        // the unfiltered path.
        sensorsSubscription = sensorRepository.observeSensors()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new HistoryActionConsumer(this, 0),
                        new HistoryActionConsumer(this, 1));

        // 首次加载
        fetch(true);
    }

    /**
     * 获取更多历史数据（分页加载）
     * @param reset 是否重置并从头开始加载
     */
    public final void fetch(boolean reset) {
        // A paging request is dropped while a load is running or after the last page; a reset
        // passes both checks, so a refresh always restarts from offset 0. The null check avoids
        // unboxing a null loading value.
        if (((loading.getValue() != null && loading.getValue())
                || (refreshing.getValue() != null && refreshing.getValue())) && !reset) return;
        if (noMoreData && !reset) {
            return;
        }

        if (reset) {
            if (pageRequest != null) pageRequest.dispose();
            offset = 0;
            noMoreData = false;
            refreshing.setValue(true);
        } else {
            loading.setValue(true);
        }

        String currentQuery = query;
        if (currentQuery != null) {
            // The 20 here is the page size that updateItems compares against to decide noMoreData;
            // both must change together.
            pageRequest = Single.fromCallable(new DataPointPageQuery(repository, currentQuery, 20, offset, 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new HistoryListConsumer(this, reset, 0),
                            new HistoryListConsumer(this, reset, 1));
        } else {
            pageRequest = Single.fromCallable(new RecentDataPointsQuery(repository, offset))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new HistoryListConsumer(this, reset, 2),
                            new HistoryListConsumer(this, reset, 3));
        }

        // The total in count is reloaded only on a reset, not for each extra page.
        if (reset) {
            if (this.query != null) {
                Single.fromCallable(new PointsBySensorCallable(repository, this.query, 1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LiveDataValueSetter(count, 0), new StreamCallbacks(12));
            } else {
                DataPointDao dao = repository.dao;
                Single.fromCallable(new SensorQueryCallable(0, dao))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LiveDataValueSetter(count, 1), new StreamCallbacks(13));
            }
        }
    }

    public final void updateItems(List list, boolean reset) {
        loading.setValue(false);
        refreshing.setValue(false);

        // A reset starts from an empty list; otherwise the current items are copied, so setValue
        // always receives a new list instance.
        List newList = reset ? new ArrayList<>() : new ArrayList<>(items.getValue());

        if (list != null && !list.isEmpty()) {
            newList.addAll(list);
            offset = (reset ? 0 : offset) + list.size();
            // Example: offset 0 and a page of 20 gives offset 20 with more to load; a following
            // page of 7 gives offset 27 and sets noMoreData, so later paging fetches return early.
            noMoreData = list.size() < 20;
        } else {
            // A null or empty page also ends paging until the next reset.
            noMoreData = true;
        }

        newList.removeIf(point -> !passesFilters((DataPoint) point));
        items.setValue(newList);
        if (!noMoreData && newList.size() < 20) {
            fetch(false);
        }
    }

    public final boolean passesFilters(DataPoint point) {
        return (startTime == null || point.timestamp >= startTime)
                && (endTime == null || point.timestamp <= endTime)
                && (toleranceFilter == 0 || point.inTolerance == (toleranceFilter == 1));
    }

    /** fetch under the names the history screen's listeners call. */
    public final void loadHistory(boolean reset) {
        fetch(reset);
    }

    public final void reload(boolean reset) {
        fetch(reset);
    }


    @Override
    public final void onCleared() {
        if (sensorsSubscription != null) sensorsSubscription.dispose();
    }

    /**
     * 清空指定时间前的历史数据
     */
    public final void clearByTimeRange(long millis) {
        // Setting loading here also makes paging fetch calls return early until loading is cleared
        // again.
        loading.setValue(true);
        ServiceBundle useCase = clearHistoryUseCase;
        Log.d("ClearHistoryUseCase", "\u6309\u65f6\u95f4\u8303\u56f4\u6e05\u7406: 0 - " + millis);
        // The count uses the repository held by the clear-history bundle, not this view model's
        // repository field.
        DaoHolder holder = useCase.repository;
        Single single = Single.fromCallable(new CountByRange(holder, millis));
        single.map(new StreamCallbacks(3))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new HistoryActionConsumer(this, 2),
                        new HistoryActionConsumer(this, 3));
    }
}
