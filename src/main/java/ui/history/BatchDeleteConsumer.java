/*
 * Reacts to the outcome of deleting a batch on the history screen. With selector 0 it takes a list
 * of data points, starts one background delete per point, refreshes the batch list and shows a
 * confirmation toast. With any other selector it takes a failure, which it logs and reports. Both
 * paths reach the HistoryFragment through the presenter.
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
import android.widget.Toast;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;

import app.acquisition.DataPointTask;
import app.acquisition.DaoHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BatchDeleteConsumer implements Consumer {
    /**
     * Fixed at construction. 0 picks the list path in accept and every other value picks the error
     * path, which casts the argument to match, so a wrong argument type throws ClassCastException.
     */
    public final int kind;
    public final BatchDetailCallback presenter;

    public BatchDeleteConsumer(BatchDetailCallback batchDetailCallback, int kind) {
        this.kind = kind;
        this.presenter = batchDetailCallback;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                BatchDetailCallback batchDetailCallback = this.presenter;
                List list = (List) obj;
                // Dereferences the presenter, so a null one fails here with NullPointerException
                // before any work starts.
                batchDetailCallback.getClass();
                // A null or empty list returns at once, so neither the refresh nor the toast
                // happens.
                if (list == null || list.isEmpty()) {
                    return;
                }
                HistoryFragment historyFragment = batchDetailCallback.fragment;
                CompositeDisposable compositeDisposable = historyFragment.lifecycleDisposables;
                List<Completable> deletes = new ArrayList<>();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    DataPoint dataPoint = (DataPoint) it.next();
                    DaoHolder daoHolder = historyFragment.viewModel.daoHolder;
                    // Delete each data point in the background
                    Single completable = Single.fromCallable(new DataPointTask(daoHolder, 1, dataPoint)).subscribeOn(Schedulers.io());
                    deletes.add(completable.ignoreElement());
                }
                // Adds one observer for all deletes to the fragment's shared lifecycleDisposables.
                // Runs once all the deletes finish; there is one refresh and one toast per list,
                // whatever its size. A failure goes to the error path.
                Disposable observer = Completable.mergeDelayError(deletes)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            historyFragment.loadBatchData();
                            Toast.makeText(historyFragment.getContext(), R.string.toast_batch_deleted, 0).show();
                        }, new BatchDeleteConsumer(batchDetailCallback, 1));
                compositeDisposable.add(observer);
                return;
            default:
                batchDetailCallback = this.presenter;
                Throwable th = (Throwable) obj;
                batchDetailCallback.getClass();
                Log.e("HistoryF", "删除批次失败", th);
                // The failure's message is formatted into the string resource, and duration 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText(batchDetailCallback.fragment.getContext(), batchDetailCallback.fragment.getString(R.string.toast_delete_failed, th.getMessage()), 0).show();
                return;
        }
    }
}
