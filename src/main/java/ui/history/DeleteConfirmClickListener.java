/*
 * Handles the confirm button of the delete dialog. In batch mode it builds a ClearTask over the
 * fragment's repository; otherwise it builds a TaskRunnable keyed by the selected sensor id.
 * Either task is wrapped in Completable.fromAction and subscribed with a
 * CallbackCompletableObserver, whose success path is DeleteDoneRunnable and whose failure path is
 * HistoryCallback kind 22. The observer is registered in fragment.lifecycleDisposables only after
 * subscribing returns.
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

import android.content.DialogInterface;

import app.acquisition.ClearTask;
import app.acquisition.DaoHolder;
import app.task.TaskRunnable;

import java.util.Objects;

/**
 * 删除确认对话框的按钮点击监听器。
 */
public final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {

    /** 是否处于批次模式，决定删除方式与提示内容。*/
    public final boolean batchMode;

    /**
     * 构造删除确认点击监听器。
     *
     * @param batchMode 是否处于批次模式。
     */
    public DeleteConfirmClickListener(HistoryFragment fragment, boolean batchMode) {
        this.fragment = fragment;
        this.batchMode = batchMode;
    }
    public final HistoryFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 根据模式选择删除方式
        Completable deleteCompletable;

        if (batchMode) {
            // 批次模式：全部删除
            DaoHolder repository = fragment.viewModel.repository;
            ClearTask clearTask = new ClearTask(0, repository);
            deleteCompletable = Completable.fromAction(clearTask);
        } else {
            // 传感器数据模式：删除选中传感器的数据
            DaoHolder repository = fragment.viewModel.repository;
            String sensorId = fragment.selectedSensorId;
            // TaskRunnable receives the repository, kind 1 and the sensor id exactly as the
            // fragment holds it, so the deletion is scoped by that id.
            TaskRunnable task = new TaskRunnable(repository, 1, sensorId);
            deleteCompletable = Completable.fromAction(task);
        }

        Completable scheduled = deleteCompletable.subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        DeleteDoneRunnable onComplete = new DeleteDoneRunnable(fragment, batchMode);
        HistoryCallback onError = new HistoryCallback(fragment, 22);
        CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
        Objects.requireNonNull(observer, "observer is null");
        // 订阅并在主线程回调结果
        try {
            // A NullPointerException passes through unchanged. Any other Throwable is reported to
            // RxJavaPlugins.onError, then rethrown as the cause of a new NullPointerException, so
            // this step only ever fails with an NPE.
            scheduled.observeOn(mainThread).subscribe(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            wrapped.initCause(e);
            throw wrapped;
        }

        fragment.lifecycleDisposables.add(observer);
    }
}
