/*
 * Consumes a batch-deletion result for the history screen, choosing its path by a selector fixed
 * at construction. Selector 0 expects a list of data points and schedules a background delete for
 * each through the fragment's view model daoHolder, then refreshes batches and confirms with a
 * toast. Any other selector expects a Throwable, which is logged and reported. The shared observer
 * of the deletes is added to the fragment's lifecycleDisposables.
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

public final class BatchDeleteConsumer2 implements Consumer {
    /**
     * 0 routes accept to the list path, and anything else to the error path.
     */
    public final int kind;
    public final BatchDetailCallback presenter;

    public BatchDeleteConsumer2(BatchDetailCallback batchDetailCallback, int kind) {
        this.kind = kind;
        this.presenter = batchDetailCallback;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                BatchDetailCallback batchDetailCallback = this.presenter;
                List list = (List) obj;
                // Throws NullPointerException if the presenter is null, before any cast result is
                // used.
                batchDetailCallback.getClass();
                // Nothing to delete means an early return with no refresh or message.
                if (list == null || list.isEmpty()) {
                    return;
                }
                HistoryFragment historyFragment = batchDetailCallback.fragment;
                Iterator it = list.iterator();
                List<Completable> deletes = new ArrayList<>();
                while (it.hasNext()) {
                    DataPoint dataPoint = (DataPoint) it.next();
                    DaoHolder daoHolder = historyFragment.viewModel.daoHolder;
                    // Delete each data point in the background
                    Single completable = Single.fromCallable(new DataPointTask(daoHolder, 1, dataPoint)).subscribeOn(Schedulers.io());
                    deletes.add(completable.ignoreElement());
                }
                // One observer for all points, so a list of any size adds one entry to the
                // disposables.
                CompositeDisposable compositeDisposable = historyFragment.lifecycleDisposables;
                // Refresh and confirm only once every delete has finished; failures go to the error path.
                Disposable observer = Completable.mergeDelayError(deletes)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            historyFragment.loadBatchData();
                            Toast.makeText(historyFragment.getContext(), R.string.toast_batch_deleted, 0).show();
                        }, new BatchDeleteConsumer2(batchDetailCallback, 1));
                compositeDisposable.add(observer);
                return;
            default:
                BatchDetailCallback batchDetailCallback2 = this.presenter;
                Throwable th = (Throwable) obj;
                batchDetailCallback2.getClass();
                // Logs with the throwable attached so its stack trace is kept.
                Log.e("HistoryF", "删除批次失败", th);
                // Shows a short toast whose text embeds the failure message.
                Toast.makeText(batchDetailCallback2.fragment.getContext(), batchDetailCallback2.fragment.getString(R.string.toast_delete_failed, th.getMessage()), 0).show();
                return;
        }
    }
}
