/*
 * Inflates every generated view binding with one inflater that carries the app's theme, and checks
 * that each call returns a binding. The method references are applied in list order to the same
 * inflater, so the first layout that throws stops the test at its entry.
 */
package com.fennodex.sensordata.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.fennodex.sensordata.R;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each binding inflates its layout under the app's theme: a missing id or a wrong view type makes
 * bind throw, and a theme that the Material widgets refuse makes the inflation throw.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflationTest {
    @Test
    public void everyBindingInflatesUnderTheAppTheme() {
        // The ContextThemeWrapper gives every inflation below R.style.Theme_SensorData, whatever
        // theme the application context itself has.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SensorData));
        // Each entry is a generated binding's static inflate(LayoutInflater). The list is written
        // out by hand, so a new layout is checked only once its binding is added here.
        List<Function<LayoutInflater, ?>> bindings = Arrays.asList(
                ActivityDeviceListBinding::inflate,
                ActivityHistoryBinding::inflate,
                ActivityMainBinding::inflate,
                ActivitySensorSettingsBinding::inflate,
                ActivitySettingsBinding::inflate,
                BottomSheetExportResultBinding::inflate,
                DialogAcquisitionSettingsBinding::inflate,
                DialogBatchDetailBinding::inflate,
                DialogConfirmBinding::inflate,
                DialogExportProgressBinding::inflate,
                DialogSensorConfigBinding::inflate,
                DialogTimeRangeFilterBinding::inflate,
                FragmentHistoryBinding::inflate,
                FragmentRealtimeBinding::inflate,
                FragmentStatsBinding::inflate,
                ItemBatchHistoryBinding::inflate,
                ItemDeviceBinding::inflate,
                ItemHistoryBinding::inflate,
                ItemHistoryRecordBinding::inflate,
                ItemSensorCardBinding::inflate,
                ItemSettingSensorBinding::inflate,
                ItemStatMetricBinding::inflate,
                ItemStatsTabBinding::inflate,
                ViewRealtimeBlockingBinding::inflate);
        for (Function<LayoutInflater, ?> binding : bindings) {
            // A throw from bind or from inflation fails the test inside apply, before this assert
            // runs.
            assertNotNull(binding.apply(inflater));
        }
    }
}
