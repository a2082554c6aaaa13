/*
 * Consumes one page of history query results for HistoryFragment. When fragment holds a
 * SideSheetBehavior, a(View) instead passes mode to its w. A mode of Integer.MAX_VALUE marks a
 * fresh load that replaces the shown list; any other mode appends a page. Each page updates the
 * fragment's paging state: recordCursor, hasMoreData, isLoadingMore and the refresh indicator.
 */
package ui.history;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.sensor.callbacks.HistoryAdapter;

public final class LoadResultConsumer implements Consumer {

    /**
     * Holds either a HistoryFragment or a SideSheetBehavior; each method casts it to the type it
     * needs.
     */
    public final Object fragment;
    public final int mode;

    public LoadResultConsumer(int mode, Object fragment) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public boolean a(View v) {
        ((SideSheetBehavior) fragment).setState(mode);
        return true;
    }

    @Override
    public void accept(Object _o) {
        HistoryFragment fragment = (HistoryFragment) this.fragment;
        List newRecords = (List) _o;
        // Results that arrive after the binding is gone or while editing are dropped, leaving
        // isLoadingMore and the refresh indicator as they were.
        if (fragment.binding == null || fragment.isEditing()) {
            return;
        }
        fragment.isLoadingMore = false;
        fragment.binding.swipeRefresh.setRefreshing(false);
        ArrayList currentList = fragment.loadedRecords;
        if (newRecords != null && !newRecords.isEmpty()) {
            ArrayList newItems = new ArrayList<>();
            Iterator it = newRecords.iterator();
            while (it.hasNext()) {
                newItems.add(fragment.buildRecordItem((DataPoint) it.next()));
            }
            if (!newRecords.isEmpty()) {
                DataPoint last = (DataPoint) newRecords.get(newRecords.size() - 1);
                // recordCursor takes the sequence number of the last record in the page.
                fragment.recordCursor = last.getSequenceNumber();
            }
            // A page of exactly 20 leaves hasMoreData as it was; a shorter page, say 12 records,
            // marks the end.
            if (newRecords.size() < 20) {
                fragment.hasMoreData = false;
            }
            if (this.mode == Integer.MAX_VALUE) {
                currentList.clear();
            }
            currentList.addAll(newItems);
            if (this.mode != Integer.MAX_VALUE) {
                HistoryAdapter historyAdapter = fragment.recordAdapter;
                if (!newItems.isEmpty()) {
                    // The start position is the adapter's size before adding. With 40 shown and 20
                    // new, notifyItemRangeInserted receives 40 and 20.
                    int startPosition = historyAdapter.items.size();
                    historyAdapter.items.addAll(newItems);
                    int size = newItems.size();
                    historyAdapter.notifyItemRangeInserted(startPosition, size);
                }
            } else {
                // A fresh load gives the adapter a copy of loadedRecords rather than the
                // fragment's own list.
                fragment.recordAdapter.setItems(new ArrayList<>(currentList));
                if (!newRecords.isEmpty()) {
                    DataPoint firstPoint = (DataPoint) newRecords.get(0);
                    // On a fresh load the first record's sequence number is stored in
                    // recordOffset, which the log reports as lastKnownMaxSequenceNumber.
                    fragment.recordOffset = firstPoint.getSequenceNumber();
                    Log.d("HistoryF", "【自动刷新】初始化 lastKnownMaxSequenceNumber = " + fragment.recordOffset);
                }
            }
            Log.d("HistoryF", "【完成】加载 " + newRecords.size() + " 条数据，游标更新为: " + fragment.recordCursor);
        } else {
            fragment.hasMoreData = false;
            Log.d("HistoryF", "【完成】加载结果为空，没有更多数据");
            // An empty page after earlier pages only shows the all-loaded toast; an empty fresh
            // load clears loadedRecords and sets an empty list on the adapter.
            if (this.mode != Integer.MAX_VALUE && !currentList.isEmpty()) {
                Toast.makeText(fragment.getContext(), R.string.toast_all_loaded, Toast.LENGTH_SHORT).show();
            } else {
                currentList.clear();
                fragment.recordAdapter.setItems(new ArrayList<>());
            }
        }
    }
}
