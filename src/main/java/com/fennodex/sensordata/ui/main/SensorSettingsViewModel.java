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
import androidx.lifecycle.MutableLiveData;

import app.schedule.SchedulerHolder;

import com.fennodex.sensordata.data.database.entity.Sensor;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.sensor.callbacks.SaveResultHandler;

import app.sensor.ui.SensorNameUtils;


import app.codec.Schedulers;

import fragment.MultiTypeCallback;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

public class SensorSettingsViewModel extends ViewModel {
    public final SensorRepository repository;
    public final MutableLiveData sensorLiveData = new MutableLiveData();
    public final MutableLiveData errorLiveData = new MutableLiveData();
    public final MutableLiveData saveStatusLiveData = new MutableLiveData();
    public final CompositeDisposable disposables = new CompositeDisposable();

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
        saveStatusLiveData.setValue(null);
        SensorRepository repository = this.repository;
        SensorWriteCallable write = new SensorWriteCallable(repository, sensor, 0);
        Single single = Single.fromCallable(write).subscribeOn(Schedulers.mainScheduler);
        MultiTypeCallback callback = new MultiTypeCallback(this, 11, sensor);
        // The MultiTypeCallback side effect, carrying this sensor, is attached before observeOn,
        // so it runs upstream of the switch to the observing scheduler, while the handlers run
        // after it.
        Single source = single.flatMap(callback).observeOn(SchedulerHolder.getScheduler());
        SaveResultHandler onSaved = new SaveResultHandler(this, 0);
        SaveResultHandler onFailed = new SaveResultHandler(this, 1);
        ConsumerSingleObserver observer = new ConsumerSingleObserver(onSaved, onFailed);
        source.subscribe(observer);
        disposables.add(observer);
    }
}
