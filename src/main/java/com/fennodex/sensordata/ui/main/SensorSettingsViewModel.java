/*
 * Holds the repository and three observable holders for the settings screen, and runs repository
 * work through subscribeOn and observeOn chains. saveSensor fills in missing name and MAC fields,
 * then runs a write whose outcome reaches one of two SaveResultHandler modes. Every subscription,
 * including the lookup the activity starts, goes into one CompositeDisposable that onCleared
 * disposes.
 */
package com.fennodex.sensordata.ui.main;

import app.acquisition.SensorWriteCallable;
import app.acquisition.SensorRepository;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.d0_2;

import app.schedule.SchedulerHolder;

import com.fennodex.sensordata.data.database.entity.Sensor;

import rx.Disposable;

import disposables.CompositeDisposable;

import app.sensor.callbacks.SaveResultHandler;

import app.sensor.ui.SensorNameUtils;

import operators.ObservableCreate;
import operators.RxSingle;
import operators.RxSingleSideEffect;

import app.codec.Schedulers;

import fragment.MultiTypeCallback;

import observers.ConsumerObserver;

public class SensorSettingsViewModel extends ViewModel {
    public final SensorRepository repository;
    public final d0_2 sensorLiveData = new d0_2();
    public final d0_2 errorLiveData = new d0_2();
    public final d0_2 saveStatusLiveData = new d0_2();
    public final CompositeDisposable disposables = new CompositeDisposable(0);

    public SensorSettingsViewModel(SensorRepository repository) {
        this.repository = repository;
    }

    @Override public final void onCleared() { disposables.dispose(); }

    // 保存传感器信息
    public final void saveSensor(Sensor sensor) {
        if (!SensorNameUtils.isValidMac(sensor.getName()) && (sensor.getName() == null || sensor.getName().isEmpty())) {
            sensor.setName(sensor.getWorkpieceName());
        }
        if (sensor.getMacAddress() == null || sensor.getMacAddress().isEmpty()) {
            sensor.setMacAddress(sensor.getSensorId());
        }
        saveStatusLiveData.f(null);
        SensorRepository repository = this.repository;
        SensorWriteCallable write = new SensorWriteCallable(repository, sensor, 0);
        RxSingle single = new ObservableCreate(1, write).subscribeOn(Schedulers.mainScheduler);
        MultiTypeCallback callback = new MultiTypeCallback(this, 11, sensor);
        // The MultiTypeCallback side effect, carrying this sensor, is attached before observeOn,
        // so it runs upstream of the switch to the observing scheduler, while the handlers run
        // after it.
        Disposable source = new RxSingleSideEffect(single, callback, 0).observeOn(SchedulerHolder.getScheduler());
        SaveResultHandler onSaved = new SaveResultHandler(this, 0);
        SaveResultHandler onFailed = new SaveResultHandler(this, 1);
        ConsumerObserver observer = new ConsumerObserver(onSaved, 0, onFailed);
        source.subscribe(observer);
        disposables.add(observer);
    }
}
