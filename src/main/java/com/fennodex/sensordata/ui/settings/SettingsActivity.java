/*
 * Settings screen, started from the main screen's settings button. Activity kind 4 of
 * GeneratedActivityBase. It shows the saved acquisition interval, storage interval, max export
 * rows, keep-screen-on switch and acquisition mode through SettingsValueObserver, and the app
 * language. The toolbar closes it, the language row opens the language picker and the save button
 * checks and saves (SettingsClickListener 0, 1, 2); the mode radios and the switch have their own
 * listeners. MainActivity reads the saved values again when it resumes.
 */
package com.fennodex.sensordata.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.lifecycle.ViewModelProvider;

import app.devices.GeneratedActivityBase;
import app.settings.listeners.SettingsClickListener;
import app.settings.listeners.SettingsRadioListener;
import app.settings.listeners.SettingsValueObserver;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.databinding.ActivitySettingsBinding;
import com.fennodex.sensordata.domain.model.AcquisitionMode;

import ui.history.CheckedChangeListener;

public class SettingsActivity extends GeneratedActivityBase {
    public ActivitySettingsBinding binding;

    public SettingsViewModel viewModel;

    /** The mode the radios show; the save action stores it. */
    public AcquisitionMode acquisitionMode = AcquisitionMode.SINGLE;

    public SettingsActivity() {
        super(4);
    }

    /** 0 follows the system, 1 is Chinese, 2 English, as in the language picker's rows. */
    public static int getSelectedLanguageIndex() {
        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
        if (locales.isEmpty()) {
            return 0;
        }
        String language = locales.get(0).getLanguage();
        if (language.startsWith("zh")) {
            return 1;
        }
        return language.startsWith("en") ? 2 : 0;
    }

    public static int selectedLanguageIndex() {
        return getSelectedLanguageIndex();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        binding.toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));
        binding.layoutLanguage.setOnClickListener(new SettingsClickListener(this, 1));
        binding.btnSave.setOnClickListener(new SettingsClickListener(this, 2));
        binding.rgAcquisitionMode.setOnCheckedChangeListener(new SettingsRadioListener(this));
        binding.switchKeepScreenOn.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
        int[] languages = {R.string.language_follow_system, R.string.language_chinese, R.string.language_english};
        binding.tvCurrentLanguage.setText(languages[getSelectedLanguageIndex()]);

        viewModel.acquisitionInterval.observe(this, new SettingsValueObserver(this, 0));
        viewModel.storageIntervalValue.observe(this, new SettingsValueObserver(this, 1));
        viewModel.maxExportRows.observe(this, new SettingsValueObserver(this, 2));
        viewModel.keepScreenOnState.observe(this, new SettingsValueObserver(this, 3));
        viewModel.acquisitionMode.observe(this, new SettingsValueObserver(this, 4));
    }
}
