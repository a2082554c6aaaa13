/*
 * Completion callback for multi-item deletes started by DeleteConfirmListener; kind 0 reports
 * records and any other kind reports batches. It logs and toasts the size of the items list it was
 * given, then clears the view model's loading flag.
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

import java.util.List;

public final class DeleteSuccessRunnable implements Action {

    public final int kind;
    public final HistoryFragment fragment;
    public final List items;

    /**
     * 构造删除成功后的回调 Runnable。
     *
     * @param kind     选择具体依赖类型的种类标识。
     * @param fragment 所属的历史页面。
     * @param items    已删除的条目列表。
     */
    public DeleteSuccessRunnable(int kind, HistoryFragment fragment, List items) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Log.d("HistoryF", "删除成功: " + items.size() + " 条记录");
                // The count is items.size() from the constructor's list, so a list of 5 fills 5
                // into toast_deleted_records.
                String successMsg = fragment.getString(R.string.toast_deleted_records, Integer.valueOf(items.size()));
                Toast.makeText(fragment.getContext(), successMsg, Toast.LENGTH_SHORT).show();
                fragment.viewModel.setLoading(false);
                break;
            default:
                Log.d("HistoryF", "删除成功: " + items.size() + " 个批次");
                String successMsg2 = fragment.getString(R.string.toast_deleted_batches, Integer.valueOf(items.size()));
                Toast.makeText(fragment.getContext(), successMsg2, Toast.LENGTH_SHORT).show();
                // Both branches end by clearing the loading flag, which ends the page's loading
                // state after a successful delete.
                fragment.viewModel.setLoading(false);
                break;
        }
    }
}
