/*
 * Handles the confirm button of three dialogs, chosen by kind. Kinds 0 and 1 delete the chosen
 * batches or records for HistoryFragment. Each item becomes a DeleteByIdRunnable wrapped in
 * Completable.fromAction, and all are merged into one Completable. That is subscribed with
 * DeleteSuccessRunnable on success and HistoryCallback kind 21 or 20 on failure. The default kind
 * serves the language picker in SettingsActivity: items is an array of language codes, and the
 * clicked index picks one, applies it and refreshes the language label.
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import app.acquisition.DaoHolder;
import app.acquisition.DeleteByIdRunnable;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.sensor.callbacks.BatchHistoryItem;
import app.sensor.callbacks.MeasurementRecord;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * fragment and items are typed Object because their types depend on kind: a HistoryFragment
     * with a List, or a SettingsActivity with a String array.
     */
    public final Object fragment;
    public final Object items;

    /**
     * 构造删除确认的点击监听器。
     *
     * @param fragment 所属的页面。
     * @param kind     选择具体依赖类型的种类标识。
     * @param items    待处理的条目。
     */
    public DeleteConfirmListener(Object fragment, int kind, Object items) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList deleteTasks;
        switch (kind) {
            case 0: {
                HistoryFragment fragment = (HistoryFragment) this.fragment;
                List list = (List) this.items;
                Log.d("HistoryF", "开始删除 " + list.size() + " 个批次");
                deleteTasks = new ArrayList<>();

                Iterator it = list.iterator();
                while (it.hasNext()) {
                    BatchHistoryItem item = (BatchHistoryItem) it.next();
                    DaoHolder repository = fragment.viewModel.repository;
                    // Batches are deleted by batchId through DeleteByIdRunnable kind 1; records
                    // below use kind 0.
                    DeleteByIdRunnable deleteTask = new DeleteByIdRunnable(repository, item.batchId, 1);
                    deleteTasks.add(Completable.fromAction(deleteTask));
                }
                // Every batch adds a task, so this branch is reached only for an empty list. The
                // loading flag is reset here because nothing is subscribed and no callback will
                // run.
                if (deleteTasks.isEmpty()) {
                    Toast.makeText(fragment.getContext(), R.string.toast_cannot_delete_batches, Toast.LENGTH_SHORT).show();
                    fragment.viewModel.setLoading(false);
                } else {
                    // All per-item tasks are merged into a single Completable on Schedulers.io(),
                    // so a single observer receives the outcome for the whole selection.
                    Completable merged = Completable.merge(deleteTasks).subscribeOn(Schedulers.io());
                    Scheduler mainThread = AndroidSchedulers.mainThread();
                    DeleteSuccessRunnable onComplete = new DeleteSuccessRunnable(1, fragment, list);
                    HistoryCallback onError = new HistoryCallback(fragment, 21);
                    CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
                    Objects.requireNonNull(observer, "observer is null");
                    // 订阅并在主线程回调结果
                    try {
                        // As in DeleteConfirmClickListener, a NullPointerException is rethrown as
                        // is. Any other Throwable is reported to RxJavaPlugins and rethrown inside
                        // a NullPointerException.
                        merged.observeOn(mainThread).subscribe(observer);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        wrapped.initCause(e);
                        throw wrapped;
                    }
                    // The observer joins fragment.lifecycleDisposables only once subscribing has
                    // returned without throwing.
                    fragment.lifecycleDisposables.add(observer);
                }
                break;
            }
            case 1: {
                HistoryFragment fragment = (HistoryFragment) this.fragment;
                List list2 = (List) this.items;
                Log.d("HistoryF", "开始删除 " + list2.size() + " 条记录");
                deleteTasks = new ArrayList<>();

                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    MeasurementRecord record = (MeasurementRecord) it2.next();
                    // The record's timestamp is the value deleted by. Records whose timestamp is 0
                    // or negative get no task and are left out.
                    long recordId = record.timestamp;
                    if (recordId > 0L) {
                        DaoHolder repository = fragment.viewModel.repository;
                        DeleteByIdRunnable deleteTask = new DeleteByIdRunnable(repository, recordId, 0);
                        deleteTasks.add(Completable.fromAction(deleteTask));
                    }
                }
                // Reached when the list is empty or every record has a timestamp of 0 or below;
                // for example, two records both stamped 0 produce no tasks.
                if (deleteTasks.isEmpty()) {
                    Toast.makeText(fragment.getContext(), R.string.toast_cannot_delete_records, Toast.LENGTH_SHORT).show();
                    fragment.viewModel.setLoading(false);
                } else {
                    Completable merged = Completable.merge(deleteTasks).subscribeOn(Schedulers.io());
                    Scheduler mainThread = AndroidSchedulers.mainThread();
                    DeleteSuccessRunnable onComplete = new DeleteSuccessRunnable(0, fragment, list2);
                    HistoryCallback onError = new HistoryCallback(fragment, 20);
                    CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
                    Objects.requireNonNull(observer, "observer is null");
                    // 订阅并在主线程回调结果
                    try {
                        merged.observeOn(mainThread).subscribe(observer);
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
                break;
            }
            default: {
                SettingsActivity activity = (SettingsActivity) this.fragment;
                String[] codes = (String[]) this.items;
                // The dialog is dismissed first. which is the clicked row and indexes codes
                // directly, so the array must line up with the rows shown.
                dialog.dismiss();
                LocaleListCompat locales = LocaleListCompat.forLanguageTags(codes[which]);
                Objects.requireNonNull(locales);

                // AppCompatDelegate applies the locales only when they differ, so re-picking the
                // current language changes nothing there.
                AppCompatDelegate.setApplicationLocales(locales);
                // The labels follow selectedLanguageIndex: 0 is follow system, 1 Chinese, 2
                // English. Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                int[] names = {R.string.language_follow_system, R.string.language_chinese, R.string.language_english};
                activity.binding.languageText.setText(names[SettingsActivity.selectedLanguageIndex()]);
                break;
            }
        }
    }
}
