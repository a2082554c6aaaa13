/*
 * Runs when a delete finishes. It shows a short toast with fragment.selectedCount formatted into
 * the batch or record message, clears the fragment's selection, and turns the view model's loading
 * flag off.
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

import android.widget.Toast;

import com.fennodex.sensordata.R;

/**
 * 删除操作完成后的回调处理器。
 */
public final class DeleteDoneRunnable implements Action {

    /** 是否处于批次模式，决定提示消息内容。*/
    public final boolean batchMode;

    /**
     * 构造删除完成回调。
     *
     * @param batchMode 是否处于批次模式。
     */
    public DeleteDoneRunnable(HistoryFragment fragment, boolean batchMode) {
        this.fragment = fragment;
        this.batchMode = batchMode;
    }
    public final HistoryFragment fragment;

    @Override
    public void run() {
        // The count is taken before clearSelection runs, and the batchMode flag fixed at
        // construction picks the message.
        int count = fragment.selectedCount;

        String message = batchMode ?
            fragment.getString(R.string.toast_deleted_batches, Integer.valueOf(count)) :
            fragment.getString(R.string.toast_deleted_records, Integer.valueOf(count));

        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();

        // 清空选择
        fragment.clearSelection();

        fragment.viewModel.setLoading(false);
    }
}
