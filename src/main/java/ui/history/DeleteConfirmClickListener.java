/*
 * Handles the confirm button of the delete dialog. In batch mode it builds a ClearTask over the
 * fragment's repository; otherwise it builds a TaskRunnable keyed by the selected sensor id.
 * Either task is wrapped in a k4.b_2 of kind 0 and subscribed with a j4.b_2 observer, whose
 * success path is DeleteDoneRunnable and whose failure path is HistoryCallback kind 22. The
 * observer is registered in fragment.lifecycleDisposables only after subscribing returns.
 */
package ui.history;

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
        d4.a_2 deleteCompletable;

        if (batchMode) {
            // 批次模式：全部删除
            DaoHolder repository = fragment.viewModel.repository;
            ClearTask clearTask = new ClearTask(0, repository);
            deleteCompletable = new k4.b_2(0, clearTask);
        } else {
            // 传感器数据模式：删除选中传感器的数据
            DaoHolder repository = fragment.viewModel.repository;
            String sensorId = fragment.selectedSensorId;
            // TaskRunnable receives the repository, kind 1 and the sensor id exactly as the
            // fragment holds it, so the deletion is scoped by that id.
            TaskRunnable task = new TaskRunnable(repository, 1, sensorId);
            deleteCompletable = new k4.b_2(0, task);
        }

        d4.a_2 scheduled = deleteCompletable.c(v4.e_2.c);
        d4.l_2 mainThread = c4.c_2.a();
        DeleteDoneRunnable onComplete = new DeleteDoneRunnable(fragment, batchMode);
        HistoryCallback onError = new HistoryCallback(fragment, 22);
        j4.b_2 observer = new j4.b_2(onComplete, onError);
        Objects.requireNonNull(observer, "observer is null");
        // 订阅并在主线程回调结果
        try {
            // A NullPointerException passes through unchanged. Any other Throwable is reported to
            // i5.a_2.k2 and i5.a_2.a, then rethrown as the cause of a new NullPointerException, so
            // this step only ever fails with an NPE.
            scheduled.a(new k4.d_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            i5.a_2.k2(e);
            i5.a_2.a(e);
            NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            wrapped.initCause(e);
            throw wrapped;
        }

        fragment.lifecycleDisposables.a(observer);
    }
}
