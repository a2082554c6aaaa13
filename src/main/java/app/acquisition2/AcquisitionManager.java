/*
 * Binds connected devices to the current acquisition strategy by giving each address a Sensor,
 * taken from sensorCache or loaded through the SensorRepository, registering it with a
 * BatchAcquisition, and writing the device's active flag back through setDeviceState.
 * enqueueDevice holds addresses in pendingQueue until ready is set. start applies the saved
 * interval and subscribes to device events and the repository stream, and stop ends the
 * subscriptions and clears all three collections. Adds and removes do nothing unless the factory's
 * current acquisition is a BatchAcquisition.
 */
package app.acquisition2;

import android.util.Log;

import com.fennodex.sensordata.data.database.entity.Sensor;

import ble.MultiDeviceManager;
import app.acquisition.SensorLookupCallable;
import app.acquisition.SensorRepository;
import app.acquisition.SensorSetupTask;
import app.acquisition.SensorUpdateTask;
import app.sensor.ui.SensorPrefs;
import app.protocol.StreamCallbacks;
import fragment.MultiTypeCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class AcquisitionManager {
    /**
     * Maps an address to its already loaded Sensor; entries are dropped on removeDevice and stop.
     */
    public final ConcurrentHashMap sensorCache;
    /**
     * Marks addresses whose sensor lookup is still running, so putIfAbsent allows only one lookup
     * per address; SensorAddHandler.accept removes the mark.
     */
    public final ConcurrentHashMap pendingIds;
    /**
     * Filled by enqueueDevice while ready is false, and cleared by stop.
     */
    public final LinkedBlockingQueue pendingQueue;
    /** sensorCache, pendingQueue and config under the names the device-event listener uses. */
    public final ConcurrentHashMap sensorsById;
    public final LinkedBlockingQueue pendingDevices;
    public final DataAcquisitionFactory factory;
    /**
     * Receives every observer and subscriber created in registerDevice and start; stop calls its
     * b().
     */
    public final CompositeDisposable disposables;
    public final MultiDeviceManager deviceRepo;
    public final SensorRepository sensorLoader;
    public final DataAcquisitionFactory config;
    /** The same factory under the name MainViewModel.pauseMeasurement reads. */
    public final DataAcquisitionFactory acquisitionFactory;
    public final SensorPrefs prefs;
    /**
     * Volatile so a write made on one thread is seen by enqueueDevice on another, where it chooses
     * between queuing and adding at once.
     */
    public volatile boolean ready;
    /**
     * Guards start and stop, so a repeated call returns without effect.
     */
    public boolean started;
    public boolean paused;
    /**
     * Set once the device list has been handed to the current strategy and cleared when that
     * acquisition is stopped; volatile because it is read from callbacks on several threads.
     */
    public volatile boolean acquiring;

    public AcquisitionManager(MultiDeviceManager deviceRepo, SensorRepository sensorRepository, DataAcquisitionFactory acquisitionStrategy, SensorPrefs preferences) {
        this.disposables = new CompositeDisposable();
        this.ready = false;
        this.started = false;
        this.paused = false;
        this.deviceRepo = deviceRepo;
        this.sensorLoader = sensorRepository;
        this.config = acquisitionStrategy;
        this.acquisitionFactory = acquisitionStrategy;
        this.prefs = preferences;
        this.sensorCache = new ConcurrentHashMap();
        this.pendingIds = new ConcurrentHashMap();
        this.pendingQueue = new LinkedBlockingQueue();
        this.sensorsById = this.sensorCache;
        this.pendingDevices = this.pendingQueue;
        this.factory = this.config;
    }

    public final void addStoredDevices() {
        DataAcquisition acquisition = this.config.getCurrentAcquisition();
        if (acquisition == null) {
            return;
        }
        if (acquisition instanceof BatchAcquisition) {
            ArrayList connectedAddresses = this.deviceRepo.getConnectedAddresses();

            String address;
            // registerDevice is the loop's update expression, so it runs for each address just
            // after that address is read.
            for (Iterator iterator = connectedAddresses.iterator(); iterator.hasNext(); this.registerDevice((BatchAcquisition) acquisition, address)) {
                address = (String) iterator.next();
            }
            Log.d("DeviceAcquisitionBinder", "已添加 " + connectedAddresses.size() + " 个设备，等待启动采集");
        }
    }

    public final void enqueueDevice(String address) {
        if (!this.ready) {
            this.pendingQueue.offer(address);
        } else {
            this.addDeviceImmediately(address);
        }
    }

    public final void addDeviceImmediately(String address) {
        DataAcquisition acquisition = this.config.getCurrentAcquisition();
        if (acquisition == null) return;
        if (acquisition instanceof BatchAcquisition) {
            BatchAcquisition batchAcquisition = (BatchAcquisition) acquisition;
            this.registerDevice(batchAcquisition, address);
            Log.d("DeviceAcquisitionBinder", new StringBuilder("设备已添加: ").append(address).append("，等待启动采集").toString());
        }
    }

    /**
     * A cached sensor is registered and marked active at once. Otherwise a single lookup is
     * started for the address, and a second call while that lookup runs returns with nothing done.
     */
    public final void registerDevice(BatchAcquisition acquisition, String address) {
        Sensor cachedSensor = (Sensor) this.sensorCache.get(address);
        if (cachedSensor != null) {
            acquisition.registerSensor(cachedSensor);
            this.setDeviceState(address, true);
            return;
        }
        if (this.pendingIds.putIfAbsent(address, Boolean.TRUE) != null) return;
        SensorRepository loader = this.sensorLoader;
        SensorLookupCallable callable = new SensorLookupCallable(loader, address, 1);
        Maybe pendingCallable = Maybe.fromCallable(callable);
        Scheduler backgroundScheduler = Schedulers.io();
        // Throws NullPointerException with the message "scheduler is null" if that static is
        // unset.
        Objects.requireNonNull(backgroundScheduler, "scheduler is null");
        Maybe sensorMaybe = pendingCallable.subscribeOn(backgroundScheduler);
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        Maybe sensorSingle = sensorMaybe.observeOn(mainScheduler);
        // The success, error and complete handlers go to Maybe.subscribe in that order;
        // SensorAddHandler is the one that caches and registers the loaded sensor.
        SensorAddHandler successHandler = new SensorAddHandler(this, address, acquisition);
        MultiTypeCallback errorHandler = new MultiTypeCallback(this, 5, address);
        SensorSetupTask completeHandler = new SensorSetupTask(this, address, acquisition, 1);
        Disposable observer = sensorSingle.subscribe(successHandler, errorHandler, completeHandler);
        // Registered with disposables so that stop reaches it.
        this.disposables.add(observer);
    }

    public final void start() {
        if (this.started) return;
        this.started = true;
        // Stored in seconds, with a default of 0.25 s.
        float intervalSetting = this.prefs.prefs.getFloat("acquisition_interval", 0.25F);
        DataAcquisitionFactory factory = this.config;
        double intervalSeconds = intervalSetting;
        // Holding the factory's monitor makes saving the interval and updating the current
        // strategy one step for any code that also locks the factory.
        synchronized (factory) {
            // Seconds to milliseconds, never below 10 ms
            long roundedMs = Math.round(1000.0 * intervalSeconds);
            long intervalMs = roundedMs < 10L ? 10L : roundedMs;
            factory.intervalMs = intervalMs;
            Log.d("DataAcquisitionFactory", "更新查询间隔: " + intervalSeconds + " 秒 (" + intervalMs + "ms)");
            // With no strategy yet, only factory.intervalMs keeps the value. Each known strategy
            // type has its own interval field, so the value is copied into whichever type is
            // current, and any other type keeps its old interval.
            if (factory.current == null) {
                Log.d("DataAcquisitionFactory", "策略尚未创建，间隔已保存，将在创建时应用");
            } else if (factory.current instanceof BatchAcquisition) {
                ((BatchAcquisition) factory.current).intervalMs = intervalMs;
            } else if (factory.current instanceof ParallelAtQuery) {
                ((ParallelAtQuery) factory.current).defaultIntervalMs = intervalMs;
            } else if (factory.current instanceof AtQueryAcquisition) {
                ((AtQueryAcquisition) factory.current).intervalMs = intervalMs;
            }
        }
        // Device events from the repository's eventBus go to DeviceAcquisitionListener mode 0,
        // with StreamCallbacks(7) as the second handler.
        Flowable deviceEvents = deviceRepo.eventBus.toFlowable(BackpressureStrategy.BUFFER).share();
        Disposable eventSubscriber = deviceEvents.subscribe(new DeviceAcquisitionListener(this, 0), new StreamCallbacks(7));
        this.disposables.add(eventSubscriber);
        // The observeMaxSequence stream feeds DeviceAcquisitionListener modes 1 and 2.
        Single sensorStream = this.sensorLoader
                .observeMaxSequence()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Disposable sensorObserver = sensorStream.subscribe(
                new DeviceAcquisitionListener(this, 1),
                new DeviceAcquisitionListener(this, 2)
        );
        this.disposables.add(sensorObserver);

    }

    /**
     * Removes the device from the batch's buffer and registered sensors, drops its cached and
     * pending entries so a later add loads the sensor again, and writes the inactive state.
     */
    public final void removeDevice(String address) {
        DataAcquisition acquisition = this.config.getCurrentAcquisition();
        if (acquisition == null) {
            return;
        }
        if (acquisition instanceof BatchAcquisition) {
            BatchAcquisition batchAcquisition = (BatchAcquisition) acquisition;
            if (address != null) {
                batchAcquisition.batchBuffer.remove(address);
                batchAcquisition.registeredSensors.remove(address);
                Log.d("SyncBatchAcq", "移除设备: " + address);
            }
            sensorCache.remove(address);
            pendingIds.remove(address);
            setDeviceState(address, false);
        }
    }

    /**
     * Resets every flag so a later start runs fully again; because the caches are cleared, the
     * next registerDevice loads each sensor again.
     */
    public final void stop() {
        if (!this.started) {
            return;
        }
        this.started = false;
        this.paused = false;
        this.ready = false;
        this.disposables.clear();
        this.sensorCache.clear();
        this.pendingIds.clear();
        this.pendingQueue.clear();
    }

    /**
     * Writes the device's active flag through SensorUpdateTask, stamped with the current time when
     * active and 0 when inactive. Results go to AcquisitionLogger(0) and StreamCallbacks(8), and
     * since this chain is never added to disposables, stop does not reach it.
     */
    public final void setDeviceState(String address, boolean active) {
        SensorUpdateTask updateTask = new SensorUpdateTask(this.sensorLoader, address, active, active ? System.currentTimeMillis() : 0L);
        Completable.fromAction(updateTask)
                .subscribeOn(Schedulers.io())
                .subscribe(
                                new AcquisitionLogger(0),
                                new StreamCallbacks(8));
    }

    /** removeDevice under the name the sensor card's disconnect calls. */
    public final void remove(String address) {
        removeDevice(address);
    }
}
