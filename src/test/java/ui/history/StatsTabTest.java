/*
 * Checks that the stats tab shows figures computed from four stored readings of sensor S1 and
 * names their operator. The data is written on an io thread and waited for, then the tab is opened
 * and the main looper pumped before the assertions read the fragment's adapter and binding.
 */
package ui.history;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.ViewModelProvider;

import app.acquisition.BatchPointsCallable;
import app.acquisition.SensorWriteCallable;
import app.sensor.callbacks.ColoredLabel;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The stats tab's figures for a sensor's known readings. */
@RunWith(RobolectricTestRunner.class)
public class StatsTabTest {
    /**
     * Each reading's timestamp is 1000 times its sequence number, so seq 3 gives 3000 and the
     * readings stay ordered by sequence.
     */
    private static DataPoint reading(int seq, double value, boolean inTolerance) {
        DataPoint p = new DataPoint();
        p.sensorId = "S1";
        p.sequenceNumber = seq;
        p.timestamp = 1000L * seq;
        p.value = value;
        p.inTolerance = inTolerance;
        p.operator = "ann";
        return p;
    }

    @Test
    public void statsShowTheFiguresOfTheStoredReadings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        Sensor sensor = new Sensor();
        sensor.setSensorId("S1");
        sensor.setStandardSize(10.0);
        sensor.setUpperBound(0.5);
        sensor.setLowerBound(-0.5);
        // Runs on an io thread and blocks in blockingGet, so every write has finished before the
        // tab is opened.
        Single.fromCallable(() -> {
            viewModel.database.clearAllTables();
            new BatchPointsCallable(viewModel.dataRepository, new ArrayList(Arrays.asList(reading(1, 10.1, true),
                    reading(2, 10.7, false), reading(3, 9.2, false), reading(4, 10.0, true))), 1).call();
            // The sensor is stored last, as connecting does; its change refreshes the figures.
            return new SensorWriteCallable(viewModel.sensorRepository, sensor, 1).call();
        }).subscribeOn(Schedulers.io()).blockingGet();

        activity.switchTab(1);
        // About thirty rounds of 50 ms of looper time plus a short real sleep, so results posted
        // from background threads reach the fragment.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        StatsFragment stats = (StatsFragment) activity.getSupportFragmentManager().findFragmentByTag("stats");
        assertEquals("S1", stats.selectedKey);
        // With standard size 10.0 and bounds ±0.5, 10.7 lies above 10.5 and 9.2 below 9.5; the
        // average is 40.0 / 4 = 10.000, and 2 of 4 in tolerance gives 50.0%.
        List<String> shown = new ArrayList<>();
        for (ColoredLabel label : stats.statsAdapter.items) {
            shown.add(label.value);
        }
        // Total, in tolerance, average, max, min, pass rate, above upper, below lower.
        assertEquals(Arrays.asList("4", "2", "10.000", "10.700", "9.200", "50.0%", "1", "1"), shown);
        assertEquals(stats.getString(com.fennodex.sensordata.R.string.operator_display, "ann"),
                stats.binding.operatorsText.getText().toString());
    }
}
