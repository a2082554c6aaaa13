/*
 * Shows and edits one sensor's settings. It reads the sensor id and display name from the
 * launching intent, binds the layout, and wires the workpiece-name watcher, toolbar and save
 * button. It observes the view model's sensor, save-status and error holders, then starts a
 * repository lookup for that id. Both the success and failure consumers of that lookup receive the
 * model, id and name. The subscription is registered with the view model, so the model's onCleared
 * disposes it.
 */
package com.fennodex.sensordata.ui.main;

import app.acquisition.SensorLookupCallable;
import app.acquisition.SensorRepository;

import android.os.Bundle;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.databinding.ActivitySensorSettingsBinding;

import io.reactivex.rxjava3.core.Single;

import androidx.lifecycle.ViewModelProvider;
import app.dialog2.DeviceCallback;

import app.devices.GeneratedActivityBase;

import app.sensor.callbacks.SensorSaveConsumer;
import app.sensor.callbacks.SensorSettingsClickListener;
import app.sensor.callbacks.SensorSettingsObserver;

import widget.TextChangeWatcher;


import app.codec.Schedulers;

import app.schedule.SchedulerHolder;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

public class SensorSettingsActivity extends GeneratedActivityBase {

    public static final int NO_FLAGS = 0;

    public ActivitySensorSettingsBinding binding;
    public SensorSettingsViewModel viewModel;
    public String sensorId;
    public String sensorName;
    public Sensor sensor;

    public SensorSettingsActivity() {
        super(3);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySensorSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 获取传入参数
        sensorId = getIntent().getStringExtra("sensor_id");
        sensorName = getIntent().getStringExtra("sensor_name");
        // Both extras are optional: a missing id falls back to a fixed default so the lookup below
        // always receives a non-null id, and a missing name uses the localized unknown-device
        // string.
        if (sensorId == null) sensorId = "00:00:00:00:00:00";
        if (sensorName == null) sensorName = getString(R.string.sensor_unknown_device);

        // 初始化 ViewModel
        viewModel = new ViewModelProvider(this).get(SensorSettingsViewModel.class);

        binding.etWorkpieceName.addTextChangedListener(new TextChangeWatcher(this, 1));

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(new SensorSettingsClickListener(this, 0));

        // 保存按钮点击
        binding.btnSaveSettings.setOnClickListener(new SensorSettingsClickListener(this, 1));

        // Observers are attached before the lookup is started, so whatever the lookup's consumers
        // post to these holders has a listener in place; each holder gets its own
        // SensorSettingsObserver index.
        viewModel.sensorLiveData.observe(this, new SensorSettingsObserver(this, 0));
        viewModel.saveStatusLiveData.observe(this, new SensorSettingsObserver(this, 1));
        viewModel.errorLiveData.observe(this, new SensorSettingsObserver(this, 2));

        // Look up the sensor in the background and deliver the result on the scheduler's thread
        SensorSettingsViewModel model = viewModel;
        String id = sensorId;
        String name = sensorName;
        SensorRepository repository = model.repository;
        SensorLookupCallable lookup = new SensorLookupCallable(repository, id, 0);
        Single source = Single.fromCallable(lookup).subscribeOn(Schedulers.mainScheduler).observeOn(SchedulerHolder.getScheduler());
        SensorSaveConsumer onLoaded = new SensorSaveConsumer(model, id, name, 0);
        // The two consumers share model, id and name; the last argument is the only difference,
        // and they fill the first and third slots of ConsumerObserver.
        SensorSaveConsumer onFailed = new SensorSaveConsumer(model, id, name, 1);
        ConsumerSingleObserver observer = new ConsumerSingleObserver(onLoaded, onFailed);
        source.subscribe(observer);
        // The observer goes into the view model's composite rather than being held by this
        // activity, so its cancellation follows the model's onCleared, not this activity's
        // destruction.
        model.disposables.add(observer);
    }

}
