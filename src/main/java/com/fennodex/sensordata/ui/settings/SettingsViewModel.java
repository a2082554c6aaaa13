/*
 * View model of the settings screen, built by ViewModelSwitchingProvider (id 4) with the shared
 * sensor repository, acquisition manager and preferences. Only what the graph needs is here yet;
 * the settings screen's state is added with that screen.
 */
package com.fennodex.sensordata.ui.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.acquisition.SensorRepository;
import app.acquisition2.AcquisitionManager;
import app.sensor.ui.SensorPrefs;

public final class SettingsViewModel extends AndroidViewModel {
    public final SensorRepository sensorRepository;

    public final AcquisitionManager acquisitionManager;

    public final SensorPrefs sensorPrefs;

    public SettingsViewModel(Application application, SensorRepository sensorRepository,
            AcquisitionManager acquisitionManager, SensorPrefs sensorPrefs) {
        super(application);
        this.sensorRepository = sensorRepository;
        this.acquisitionManager = acquisitionManager;
        this.sensorPrefs = sensorPrefs;
    }
}
