/*
 * View model of the settings screen, built by ViewModelSwitchingProvider (id 4) with the shared
 * sensor repository, acquisition manager and preferences. It loads the saved acquisition interval,
 * storage interval, max export rows, keep-screen-on flag and acquisition mode from the preferences
 * into LiveData for SettingsValueObserver, and the stored sensors into items through
 * SettingsResultConsumer. storageInterval keeps the value saved before this screen opened, so
 * SettingsClickListener can tell whether a save changed it; applyStorageInterval stores a new one,
 * which MainActivity reads on its next resume.
 */
package com.fennodex.sensordata.ui.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.acquisition.SensorRepository;
import app.acquisition2.AcquisitionManager;
import app.sensor.ui.SensorPrefs;
import app.settings.listeners.SettingsResultConsumer;

import com.fennodex.sensordata.domain.model.AcquisitionMode;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public final class SettingsViewModel extends AndroidViewModel {
    public final SensorRepository sensorRepository;

    public final AcquisitionManager acquisitionManager;

    public final SensorPrefs sensorPrefs;

    /** The same preferences, under the name the keep-screen-on switch uses. */
    public final SensorPrefs settingsStore;

    public final MutableLiveData<Double> acquisitionInterval = new MutableLiveData<>();

    public final MutableLiveData<Double> storageIntervalValue = new MutableLiveData<>();

    public final MutableLiveData<Integer> maxExportRows = new MutableLiveData<>();

    public final MutableLiveData<Boolean> keepScreenOnState = new MutableLiveData<>();

    public final MutableLiveData<AcquisitionMode> acquisitionMode = new MutableLiveData<>();

    public final MutableLiveData<ArrayList> items = new MutableLiveData<>(new ArrayList());

    /** The storage interval saved when the screen opened. */
    public double storageInterval;

    /** Storing cannot be more frequent than acquiring: the acquisition interval is the floor. */
    public double minStorageInterval;

    public final Disposable sensorsSubscription;

    public SettingsViewModel(Application application, SensorRepository sensorRepository,
            AcquisitionManager acquisitionManager, SensorPrefs sensorPrefs) {
        super(application);
        this.sensorRepository = sensorRepository;
        this.acquisitionManager = acquisitionManager;
        this.sensorPrefs = sensorPrefs;
        this.settingsStore = sensorPrefs;
        double acquisition = sensorPrefs.prefs.getFloat("acquisition_interval", 0.25F);
        storageInterval = sensorPrefs.prefs.getFloat("storage_interval", 3.0F);
        minStorageInterval = Math.max(0.25d, acquisition);
        acquisitionInterval.setValue(acquisition);
        storageIntervalValue.setValue(storageInterval);
        maxExportRows.setValue(sensorPrefs.prefs.getInt("max_export_rows", 100000));
        keepScreenOnState.setValue(sensorPrefs.prefs.getBoolean("keep_screen_on", false));
        acquisitionMode.setValue(AcquisitionMode.fromValue(
                sensorPrefs.prefs.getString("acquisition_mode", AcquisitionMode.SINGLE.getValue())));
        sensorsSubscription = sensorRepository.observeSensors()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SettingsResultConsumer(this, 0), new SettingsResultConsumer(this, 1));
    }

    /** Saves a checked storage interval; the value saved at opening stays in storageInterval. */
    public void applyStorageInterval(double interval) {
        sensorPrefs.prefs.edit().putFloat("storage_interval", (float) interval).apply();
        storageIntervalValue.setValue(interval);
    }

    @Override
    protected void onCleared() {
        sensorsSubscription.dispose();
    }
}
