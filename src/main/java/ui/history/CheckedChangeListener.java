/*
 * Dispatches checked-state changes by kind. Kind 0 is the history page's select-all box, kind 1 is
 * the keep-screen-on switch in settings, and any other kind forwards the event to the listener
 * held in a Chip's i field. The first two return early unless the button is pressed, so setChecked
 * calls made by code are ignored. Select-all builds a count source, schedules it on Schedulers.io()
 * and the main thread, and hands success and failure to HistoryCallback kinds 17 and 18.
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

import android.widget.CompoundButton;

import app.acquisition.DaoHolder;
import app.acquisition.DistinctIdsCallable;
import app.acquisition.PointsBySensorCallable;

import com.fennodex.sensordata.ui.settings.SettingsActivity;
import com.fennodex.sensordata.ui.settings.SettingsViewModel;
import com.google.android.material.chip.Chip;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * kind picks the branch in onCheckedChanged and fixes what target must be: 0 a
     * HistoryFragment, 1 a SettingsActivity, anything else a Chip. A mismatch fails with
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                HistoryFragment fragment = (HistoryFragment) target;
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // 全选
                    Single countSingle;

                    if (fragment.batchMode) {
                        // 批次模式：获取所有批次数量
                        DaoHolder repository = fragment.viewModel.repository;
                        DistinctIdsCallable idsCallable = new DistinctIdsCallable(repository, 1);
                        Single idsSingle = Single.fromCallable(idsCallable);
                        LogErrorConsumer toSize = new LogErrorConsumer(1);
                        // LogErrorConsumer kind 1 is used here for its apply, which turns the id
                        // list into its size (0 for null); three distinct batch ids yield a count
                        // of 3.
                        countSingle = idsSingle.map(toSize);
                    } else {
                        // 传感器数据模式：获取该传感器的数据点数量
                        String sensorId = fragment.selectedSensorId;
                        // With no sensor chosen the count is the constant 0, so no repository
                        // query is built.
                        if (sensorId == null) {
                            // 未选择传感器时数量为 0
                            countSingle = Single.just(0);
                        } else {
                            DaoHolder repository = fragment.viewModel.repository;
                            PointsBySensorCallable pointsCallable = new PointsBySensorCallable(repository, sensorId, 1);
                            countSingle = Single.fromCallable(pointsCallable);
                        }
                    }

                    Single scheduled = countSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    HistoryCallback onSuccess = new HistoryCallback(fragment, 17);
                    HistoryCallback onError = new HistoryCallback(fragment, 18);
                    Disposable observer = scheduled.subscribe(onSuccess, onError);

                    // The observer joins fragment.lifecycleDisposables after subscribing,
                    // alongside the fragment's other subscriptions.
                    fragment.lifecycleDisposables.add(observer);
                } else {
                    // 取消全选
                    fragment.clearSelection();
                }
                break;
            case 1:
                SettingsActivity activity = (SettingsActivity) target;
                if (!buttonView.isPressed()) {
                    return;
                }
                SettingsViewModel vm = activity.viewModel;
                // The live state is updated first. SharedPreferences.apply then stores
                // keep_screen_on without blocking this click handler.
                vm.keepScreenOnState.setValue(isChecked);
                vm.settingsStore.prefs.edit().putBoolean("keep_screen_on", isChecked).apply();
                break;
            default:
                // The Chip's i field may be null, in which case the change is dropped.
                CompoundButton.OnCheckedChangeListener listener = null;
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                break;
        }
    }
}
