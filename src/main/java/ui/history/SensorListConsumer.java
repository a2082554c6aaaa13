/*
 * Receives the sensor list loaded for a batch and opens BatchDetailDialog for startTime to endTime
 * and the given sensorIds. Kind 0 is the success path and builds a sensor-id-to-name map. Any
 * other kind is the error path, which logs and opens the dialog with an empty name map. Both paths
 * check fragment.canOpenBatchDetail() first and attach a BatchDetailCallback, kind 1 or 2 to match
 * the path.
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

import com.fennodex.sensordata.data.database.entity.Sensor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ui.detail.BatchDetailDialog;

public final class SensorListConsumer implements Consumer {

    public final int kind;
    public final HistoryFragment fragment;
    public final long startTime;
    public final long endTime;
    public final Map sensorIds;

    public SensorListConsumer(HistoryFragment fragment, long startTime, long endTime, Map sensorIds, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sensorIds = sensorIds;
    }

    @Override
    public void accept(Object _o) {
        switch (kind) {
            case 0:
                List devices = (List) _o;
                if (fragment.canOpenBatchDetail()) {
                    Map deviceNameMap = new HashMap<>();
                    // A null list gives an empty map; duplicate sensor ids keep the last name
                    // seen.
                    if (devices != null) {
                        Iterator it = devices.iterator();
                        while (it.hasNext()) {
                            Sensor device = (Sensor) it.next();
                            deviceNameMap.put(device.getSensorId(), device.getName());
                        }
                    }
                    BatchDetailDialog dialog = BatchDetailDialog.newInstance(startTime, endTime, sensorIds, deviceNameMap);
                    dialog.listener = new BatchDetailCallback(fragment, 1);
                    // The dialog is shown on fragment.getParentFragmentManager() with the tag
                    // batch_detail.
                    dialog.show(fragment.getParentFragmentManager(), "batch_detail");
                }
                break;
            default:
                Throwable e = (Throwable) _o;
                Log.e("HistoryF", "加载传感器列表失败", e);
                if (fragment.canOpenBatchDetail()) {
                    BatchDetailDialog dialog2 = BatchDetailDialog.newInstance(startTime, endTime, sensorIds, new HashMap<>());
                    dialog2.listener = new BatchDetailCallback(fragment, 2);
                    dialog2.show(fragment.getParentFragmentManager(), "batch_detail");
                }
                break;
        }
    }
}
