/*
 * Holds a HistoryFragment and a kind; SensorListConsumer sets it as BatchDetailDialog's listener.
 * Deleting the shown batch loads its data points and hands them to BatchDeleteConsumer (kind 1,
 * dialog opened with sensor names) or BatchDeleteConsumer2 (kind 2, names failed to load).
 */
package ui.history;

import app.acquisition.PointsByBatchCallable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import ui.detail.DetailDialogListener;

/**
 * 批次详情对话框回调。
 */
public final class BatchDetailCallback implements DetailDialogListener {

    /** 所属的 HistoryFragment。*/
    public final HistoryFragment fragment;

    /**
     * 构造批次详情对话框回调。
     *
     * @param fragment 所属的 HistoryFragment。
     */
    public BatchDetailCallback(HistoryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    public final int kind;

    @Override
    public void onDeleteBatch(long batchId) {
        Consumer onPoints = kind == 1 ? new BatchDeleteConsumer(this, 0) : new BatchDeleteConsumer2(this, 0);
        Consumer onError = kind == 1 ? new BatchDeleteConsumer(this, 1) : new BatchDeleteConsumer2(this, 1);
        fragment.lifecycleDisposables.add(Single.fromCallable(new PointsByBatchCallable(fragment.viewModel.dataRepository, batchId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onPoints, onError));
    }
}
