/*
 * Combines many unrelated callbacks in one class: kind selects the behaviour, and first and second
 * carry two captured values whose types depend on that kind and are cast on every call. onCancel
 * ends an animator for a cancelled fragment operation. accept handles acquisition frames, save
 * results, errors and lists of ready devices. apply maps results for sensor summaries and sensor
 * writes, and subscribe links a database query flow to an emitter. If the kind and the captured
 * types do not match, the fault only shows up as a ClassCastException when the callback fires.
 */
package fragment;

import kotlin.jvm.internal.Intrinsics;
import android.animation.Animator;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.acquisition2.AcquisitionErrorLogger;
import app.acquisition2.AcquisitionManager;
import app.acquisition2.AtQueryAcquisition;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.ParallelAtQuery;
import app.acquisition2.SaveSuccessLogger;
import app.sensor.callbacks.DataResetTask;
import app.sensor.callbacks.MainViewModelCallback;
import database.QueryFlow;
import androidx.room.RoomDatabase;
import app.dialog2.Task;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.Exceptions;
import app.protocol.StreamCallbacks;
import app.protocol.UploadDataFrame;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Scheduler;
import app.schedule.SchedulerHolder;
import app.acquisition2.DataCollectionService;
import androidx.core.os.CancellationSignal;
import app.acquisition.DataPointTask;
import app.acquisition.SensorWriteCallable;
import app.task.QueryFlows;
import app.task.TaskRunnable;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;
import com.fennodex.sensordata.ui.main.MainViewModel;
import com.fennodex.sensordata.ui.main.SensorSettingsViewModel;

import java.util.AbstractMap;
import java.util.List;
import java.util.Objects;

import util.AtResponseParser;

public final class MultiTypeCallback implements CancellationSignal.OnCancelListener, Consumer, Function, FlowableOnSubscribe {
    /**
     * Chooses the branch in accept and apply; onCancel and subscribe ignore it and always cast
     * first and second to their own fixed types.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTypeCallback(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onCancel() {
        Animator animator = (Animator) this.first;
        Object fragmentOperation = this.second;
        Intrinsics.checkNotNullParameter(fragmentOperation, "$operation");
        // Animator.end() jumps the animator to its end values and notifies its end listeners, so
        // the operation's animation finishes in its final state.
        animator.end();
        // The log message is only built when verbose logging is enabled for the FragmentManager
        // tag.
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Animator from operation " + fragmentOperation + " has been canceled.");
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 3: {
                // Case 3 turns one device's AT query frame into SensorData, saves it as a
                // DataPoint and forwards the raw bytes; a null frame is ignored.
                AtQueryAcquisition acquisition = (AtQueryAcquisition) this.first;
                String deviceId = (String) this.second;
                UploadDataFrame frame = (UploadDataFrame) obj;
                if (frame != null) {
                    double value = frame.parseValue();
                    System.currentTimeMillis();
                    // Every reading in this batch shares the acquisition's batchTimestamp, unlike
                    // case 6, which stamps each reading with the current time.
                    long batchTimestamp = acquisition.batchTimestamp;
                    String rawValue = frame.value;
                    // String.getBytes() uses the platform default charset, so the stored bytes
                    // depend on that charset.
                    byte[] bytes = rawValue.getBytes();
                    boolean valid = frame.valid;
                    SensorData data = new SensorData(deviceId, value, batchTimestamp, bytes, valid);
                    data.setMeasurementUnit(parser.AtResponseParser.extractUnit(rawValue));
                    data.setRawValue(rawValue);
                    StorageMode mode;
                    // A reading that the device flags as manually triggered is stored as MANUAL,
                    // and every other reading as AUTO.
                    if (data.isDeviceTriggeredManual()) {
                        mode = StorageMode.MANUAL;
                    } else {
                        mode = StorageMode.AUTO;
                    }
                    if (mode != null) {
                        try {
                            Sensor sensor = (Sensor) acquisition.sensorCache.get(deviceId);
                            Double upperBound;
                            Double lowerBound;
                            Double standardSize;
                            String measurementUnit;
                            // If no sensor is cached, the bounds, standard size and unit all stay
                            // null, and the point is saved without limits.
                            if (sensor != null) {
                                upperBound = sensor.getUpperBound();
                                lowerBound = sensor.getLowerBound();
                                standardSize = sensor.getStandardSize();
                                measurementUnit = sensor.getMeasurementUnit();
                            } else {
                                standardSize = null;
                                upperBound = null;
                                lowerBound = null;
                                measurementUnit = null;
                            }
                            // A unit parsed from the frame takes precedence, and the sensor's
                            // configured unit is only the fallback.
                            String unit = data.getMeasurementUnit() != null ? data.getMeasurementUnit() : measurementUnit;
                            boolean withinBounds = AtResponseParser.isWithinBounds(data.getValue(), standardSize, upperBound, lowerBound);
                            // Deviation is the value minus the standard size, e.g. 10.3 - 10.0 =
                            // 0.3 (subject to floating-point rounding); it stays null when no
                            // standard size is set.
                            Double deviation = standardSize != null ? Double.valueOf(data.getValue() - standardSize.doubleValue()) : null;
                            DataPoint point = new DataPoint(acquisition.batchId, acquisition.batchTimestamp, deviceId, data.getTimestamp(),
                                    data.getValue(), upperBound, lowerBound, withinBounds, mode.getValue(), standardSize, deviation, unit);
                            // The operator is an empty string, not null, when no sensor is cached.
                            point.setOperator(sensor != null ? sensor.getOperator() : "");
                            if (data.getRawBytes() != null) {
                                point.setRawData(AtResponseParser.encodeBytes(data.getRawBytes()));
                            }
                            DataPointTask saveTask = new DataPointTask(acquisition.writer, 0, point);
                            // The save runs through a CallableValueSource; success goes to
                            // SaveSuccessLogger kind 0 and failure to AcquisitionErrorLogger kind
                            // 1.
                            Single.fromCallable(saveTask).subscribe(new SaveSuccessLogger(deviceId, data, 0), new AcquisitionErrorLogger(deviceId, 1));
                        } catch (Exception e) {
                            Log.e("ATQueryAcquisition", "\u4fdd\u5b58\u6570\u636e\u70b9\u5931\u8d25 - deviceId: " + deviceId, e);
                        }
                    }
                    // This runs whether or not the save step threw, so raw-data listeners see
                    // every non-null frame.
                    acquisition.onDataReceived(deviceId, rawValue.getBytes());
                    Log.d("ATQueryAcquisition",
                            "\u8bbe\u5907 " + deviceId + " \u6570\u636e\u5df2\u91c7\u96c6\u5e76\u4fdd\u5b58, \u503c: " + value);
                }
                return;
            }
            case 4: {
                // Case 4 is a success consumer: obj is cast to Long and logged as the saved ID,
                // together with the sensor ID and the point's sequence number.
                String sensorId = (String) this.first;
                DataPoint point = (DataPoint) this.second;
                Log.d("DataCollectionService",
                        "\u6570\u636e\u5df2\u4fdd\u5b58 - ID: " + (Long) obj + ", \u4f20\u611f\u5668: " + sensorId
                        + ", \u5e8f\u53f7: " + point.getSequenceNumber());
                return;
            }
            case 5: {
                // Case 5 is an error consumer: it removes the device's entry from deviceStates
                // before logging the failure.
                AcquisitionManager manager = (AcquisitionManager) this.first;
                String deviceId = (String) this.second;
                Throwable error = (Throwable) obj;
                manager.pendingIds.remove(deviceId);
                Log.e("DeviceAcquisitionBinder", "\u67e5\u8be2\u4f20\u611f\u5668\u914d\u7f6e\u5931\u8d25: " + deviceId, error);
                return;
            }
            case 6: {
                // Case 6 follows the same steps as case 3 for parallel queries. Here the reading
                // gets the current time, is forwarded as raw bytes, stored in values and emitted
                // on updates before the save, so listeners get it even if saving fails.
                ParallelAtQuery query = (ParallelAtQuery) this.first;
                String deviceId = (String) this.second;
                UploadDataFrame frame = (UploadDataFrame) obj;
                if (frame != null) {
                    double value = frame.parseValue();
                    long currentTimeMillis = System.currentTimeMillis();
                    byte[] bytes = frame.value.getBytes();
                    boolean valid = frame.valid;
                    SensorData data = new SensorData(deviceId, value, currentTimeMillis, bytes, valid);
                    data.setMeasurementUnit(parser.AtResponseParser.extractUnit(frame.value));
                    data.setRawValue(frame.value);
                    query.onDataReceived(deviceId, data.getRawBytes());
                    query.latestData.put(deviceId, data);
                    query.relay.onNext(new AbstractMap.SimpleEntry<>(deviceId, data));
                    StorageMode mode;
                    if (data.isDeviceTriggeredManual()) {
                        mode = StorageMode.MANUAL;
                    } else {
                        mode = StorageMode.AUTO;
                    }
                    if (mode != null) {
                        try {
                            Sensor cached = (Sensor) query.lastValues.get(deviceId);
                            // Fall back to the stored sensor configuration when it is not cached
                            Sensor sensor = cached == null ? query.task.database.findSensorById(deviceId) : cached;
                            String measurementUnit;
                            Double lowerBound;
                            Double upperBound;
                            Double standardSize;
                            if (sensor != null) {
                                upperBound = sensor.getUpperBound();
                                lowerBound = sensor.getLowerBound();
                                standardSize = sensor.getStandardSize();
                                measurementUnit = sensor.getMeasurementUnit();
                            } else {
                                standardSize = null;
                                upperBound = null;
                                lowerBound = null;
                                measurementUnit = null;
                            }
                            String unit = data.getMeasurementUnit() != null ? data.getMeasurementUnit() : measurementUnit;
                            boolean withinBounds = AtResponseParser.isWithinBounds(data.getValue(), standardSize, upperBound, lowerBound);
                            Double deviation = standardSize != null ? Double.valueOf(data.getValue() - standardSize.doubleValue()) : null;
                            DataPoint point = new DataPoint(query.startNanos, query.startMillis, deviceId, data.getTimestamp(),
                                    data.getValue(), upperBound, lowerBound, withinBounds, mode.getValue(), standardSize, deviation, unit);
                            point.setOperator(sensor != null ? sensor.getOperator() : "");
                            if (data.getRawBytes() != null) {
                                point.setRawData(AtResponseParser.encodeBytes(data.getRawBytes()));
                            }
                            DataPointTask saveTask = new DataPointTask(query.storage, 0, point);
                            // The save path is the same as in case 3 and differs only in the
                            // logger kinds, 1 and 4.
                            Single.fromCallable(saveTask).subscribe(new SaveSuccessLogger(deviceId, data, 1), new AcquisitionErrorLogger(deviceId, 4));
                        } catch (Exception e) {
                            Log.e("ParallelATQuery", "\u4fdd\u5b58\u6570\u636e\u70b9\u5931\u8d25 - deviceId: " + deviceId, e);
                        }
                    }
                    Log.d("ParallelATQuery",
                            "\u8bbe\u5907 " + deviceId + " \u6570\u636e\u5df2\u91c7\u96c6\u5e76\u4fdd\u5b58, \u503c: " + value);
                }
                return;
            }
            case 7: {
                // Case 7 is an error consumer: it removes the device from renamingSensors before
                // logging the error.
                BatchAcquisition acquisition = (BatchAcquisition) this.first;
                String deviceId = (String) this.second;
                Throwable error = (Throwable) obj;
                acquisition.deviceNames.remove(deviceId);
                Log.e("SyncBatchAcq", ">>> [SN] \u66f4\u65b0\u4f20\u611f\u5668\u540d\u79f0\u5931\u8d25: " + deviceId, error);
                return;
            }
            case 9: {
                // Case 9 receives the list of ready devices for a batch acquisition; an empty list
                // clears acquisitionPending and posts the not-ready toast.
                MainViewModel viewModel = (MainViewModel) this.first;
                BatchAcquisition acquisition = (BatchAcquisition) this.second;
                List list = (List) obj;
                if (list.isEmpty()) {
                    viewModel.resetting = false;
                    viewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_device_not_ready));
                } else {
                    Task task = new Task(acquisition, 15, list);
                    // The Task of kind 15 is subscribed on SchedulerSet.mainScheduler, and its
                    // result is delivered on the scheduler from SchedulerHolder.
                    Completable source = Completable.fromRunnable(task).subscribeOn(Schedulers.io());
                    Scheduler scheduler = SchedulerHolder.getScheduler();
                    DataResetTask resetTask = new DataResetTask(viewModel, 3);
                    MainViewModelCallback callback = new MainViewModelCallback(viewModel, 11);
                    CallbackCompletableObserver observer = new CallbackCompletableObserver(callback, resetTask);
                    // The observer is checked before subscribing, so a null observer fails here
                    // with a clear message.
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        source.observeOn(scheduler).subscribe(observer);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        wrapped.initCause(e);
                        throw wrapped;
                    }
                    // The observer is added to the view model's disposables only after subscribe
                    // returns normally.
                    viewModel.disposables.add(observer);
                }
                return;
            }
            default: {
                // Default kind: before starting acquisition, compares the ready devices in obj
                // with the requested devices in second and the configured target count.
                MainViewModel viewModel = (MainViewModel) this.first;
                List devices = (List) this.second;
                List list = (List) obj;
                boolean empty = list.isEmpty();
                MutableLiveData toastMessage = viewModel.disconnectEvents;
                if (empty) {
                    Log.w("MainViewModel",
                            ">>> [\u91c7\u96c6\u542f\u52a8] \u8d85\u65f6\u540e\u4ecd\u65e0\u534f\u8bae\u5c31\u7eea\u8bbe\u5907\uff0c\u8df3\u8fc7");
                    toastMessage.postValue(MainViewModel.getStringRes(R.string.toast_device_not_ready));
                } else {
                    int target = viewModel.discoveryPhaseManager.targetDeviceCount;
                    // Start is blocked only when enough devices were requested but too few are
                    // ready. E.g. with target 4, 5 requested and 3 ready, it shows 3/4 and stops;
                    // with 2 requested and 2 ready, it goes ahead.
                    if (devices.size() >= target && list.size() < target) {
                        Log.w("MainViewModel",
                                ">>> [\u91c7\u96c6\u542f\u52a8] \u672a\u8fbe\u76ee\u6807\u53f0\u6570 " + list.size() + "/" + target);
                        toastMessage.postValue(MainViewModel.getStringRes(R.string.toast_devices_ready_fraction, list.size(), target));
                    } else {
                        // E.g. with target 4, 5 requested and 4 ready, only a warning is logged,
                        // and acquisition proceeds with the 4 ready devices.
                        if (list.size() < devices.size()) {
                            Log.w("MainViewModel",
                                    ">>> [\u91c7\u96c6\u542f\u52a8] \u90e8\u5206\u8bbe\u5907\u672a\u5c31\u7eea\uff0c\u4ec5\u91c7\u96c6 "
                                    + list.size() + "/" + devices.size());
                        }
                        Task task = new Task(viewModel, 16, list);
                        Completable source = Completable.fromRunnable(task).subscribeOn(Schedulers.io());
                        Scheduler scheduler = SchedulerHolder.getScheduler();
                        // Completion goes to TaskRunnable kind 2 with the ready list, and errors
                        // go to StreamCallbacks kind 24.
                        TaskRunnable onComplete = new TaskRunnable(viewModel, 2, list);
                        StreamCallbacks onError = new StreamCallbacks(24);
                        CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
                        Objects.requireNonNull(observer, "observer is null");
                        try {
                            source.observeOn(scheduler).subscribe(observer);
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            Exceptions.throwIfFatal(e);
                            RxJavaPlugins.onError(e);
                            NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                            wrapped.initCause(e);
                            throw wrapped;
                        }
                        viewModel.disposables.add(observer);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Case 8 pairs a sensor's ID with a summary built from its data points; any other kind
        // turns a count into a Boolean source.
        int i = this.kind;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (i) {
            case 8:
                MainViewModel mainViewModel = (MainViewModel) obj3;
                Sensor sensor = (Sensor) obj2;
                List<DataPoint> list = (List) obj;
                return new AbstractMap.SimpleEntry(sensor.getSensorId(), MainViewModel.buildSensorSummary(sensor, list));
            default:
                SensorSettingsViewModel sensorSettingsViewModel = (SensorSettingsViewModel) obj3;
                Sensor sensor2 = (Sensor) obj2;
                Integer num = (Integer) obj;
                // A positive count, e.g. 1, yields true at once with no write; a count of 0 or
                // less writes the sensor through SensorWriteCallable and maps the result with
                // StreamCallbacks kind 28.
                return num.intValue() > 0 ? Single.just(Boolean.TRUE)
                        : Single.fromCallable(new SensorWriteCallable(sensorSettingsViewModel.repository, sensor2, 2)).map(
                                new StreamCallbacks(28));
        }
    }

    public final void subscribe(FlowableEmitter emitter) {
        // Registers a QueryFlow observer for these table names on the database's tracker, installs
        // a handle for disposal and emits a first value.
        String[] strArr = (String[]) this.first;
        RoomDatabase room = (RoomDatabase) this.second;
        Object obj = QueryFlows.lock;
        QueryFlow observer = new QueryFlow(strArr, emitter);
        SequentialDisposable slot = new SequentialDisposable();
        // The slot is the emitter's disposable, so cancelling the flow disposes the handle in it.
        emitter.setDisposable(slot);
        // If the emitter is already disposed, nothing is registered.
        if (!slot.isDisposed()) {
            room.getInvalidationTracker().addObserver(observer);
            // Disposing this handle runs a TaskRunnable built from the database and the observer.
            Disposable handle = Disposable.fromAction(new TaskRunnable(room, 0, observer));
            // Install the handle unless the slot was already disposed
            replace:
            while (true) {
                Disposable current = slot.get();
                if (current != DisposableHelper.DISPOSED) {
                    do {
                        // compareAndSet is retried while the slot still holds the same value; if
                        // the slot changed, the outer loop reloads it and checks for DISPOSED
                        // again.
                        if (slot.compareAndSet(current, handle)) {
                            // Any handle that is replaced is disposed, so only the newest one
                            // stays in the slot.
                            if (current != null) {
                                current.dispose();
                            }
                            break replace;
                        }
                    } while (slot.get() == current);
                } else {
                    // If the slot was disposed concurrently, the new handle is disposed at once
                    // instead of being left without an owner.
                    handle.dispose();
                    break;
                }
            }
        }
        if (!slot.isDisposed()) {
            // The first emission is skipped if disposal happened during setup; QueryFlows.lock
            // itself is the emitted item.
            emitter.onNext(QueryFlows.lock);
        }
    }
}
