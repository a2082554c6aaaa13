/*
 * Tests SensorSettingsActivity under Robolectric for a sensor that is saved and then edited, and
 * for input that must be refused. open starts the screen from an intent with a sensor id and name
 * and waits until the activity has loaded its sensor. save taps the save button and waits for the
 * activity to finish with RESULT_OK. stored reads the row back through the application's component
 * graph on a worker thread. The helpers waitFor and offMain are package-visible and static.
 */
package com.fennodex.sensordata.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.acquisition.SensorRepository;
import app.di.ApplicationComponent;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.data.database.entity.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A sensor card's settings screen: the sensor (or a new one) is shown, checked and saved. */
@RunWith(RobolectricTestRunner.class)
public class SensorSettingsActivityTest {
    /**
     * Saved by the insert-then-update test only, which opens it twice so that the second save
     * finds an existing row.
     */
    private static final String ID = "AA:BB:CC:DD:EE:01";
    /** The graph's database outlives a test, so each test keeps to its own sensor. */
    private static final String OTHER_ID = "AA:BB:CC:DD:EE:02";

    /**
     * Polls for up to 10 seconds and drains the main looper on each pass, so callbacks that
     * background work posts to the main thread can run. The final assertTrue checks the condition
     * once more and fails the test if the deadline passed first.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Room refuses the main thread, which is the test's. */
    static <T> T offMain(Callable<T> work) throws Exception {
        // Each call makes its own single-thread executor; get blocks the test until the work is
        // done and wraps any exception in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Goes around the activity to the repository's database, so the assertions see what was really
     * stored; a sensor that was never saved comes back null, as the second test expects.
     */
    private static Sensor stored(String id) throws Exception {
        ApplicationComponent graph = (ApplicationComponent) SensorDataApplication.instance.getComponent();
        SensorRepository sensors = (SensorRepository) graph.sensorDataRepository.get();
        return offMain(() -> sensors.database.findSensorById(id));
    }

    private static SensorSettingsActivity open(String id) {
        // The name is "S" plus the id from index 15 on; for "AA:BB:CC:DD:EE:01" that gives "S01".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorSettingsActivity.class)
                .putExtra("sensor_id", id).putExtra("sensor_name", "S" + id.substring(15));
        SensorSettingsActivity activity = Robolectric.buildActivity(SensorSettingsActivity.class, intent).setup().get();
        // The sensor loads asynchronously after setup; even an id with no stored row must end with
        // a non-null sensor before fields are typed in.
        waitFor(() -> activity.sensor != null);
        return activity;
    }

    private static void save(SensorSettingsActivity activity) {
        // The click alone is not enough, because saving completes off the main thread and only
        // then finishes the activity.
        activity.binding.btnSaveSettings.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aNewSensorIsInsertedThenUpdated() throws Exception {
        // No row exists for ID yet, so this first save must insert one.
        SensorSettingsActivity activity = open(ID);
        activity.binding.etWorkpieceName.setText("Shaft");
        activity.binding.etStandardDimension.setText("20");
        activity.binding.etUpperTolerance.setText("0.05");
        activity.binding.etLowerTolerance.setText("-0.05");
        activity.binding.etOperator.setText("Li");
        save(activity);
        Sensor sensor = stored(ID);
        assertEquals("Shaft", sensor.workpieceName);
        assertEquals(20.0, sensor.standardSize, 0);
        assertEquals(-0.05, sensor.lowerBound, 0);

        // A second instance for the same id must show the stored values, with the upper tolerance
        // as "0.05", and saving it must update that row and keep the operator from the first save.
        SensorSettingsActivity again = open(ID);
        assertEquals("Shaft", again.binding.etWorkpieceName.getText().toString());
        assertEquals("0.05", again.binding.etUpperTolerance.getText().toString());
        again.binding.etUpperTolerance.setText("0.1");
        save(again);
        assertEquals(0.1, stored(ID).upperBound, 0);
        assertEquals("Li", stored(ID).operator);
    }

    @Test
    public void aBlankBoundOrALongNameIsNotSaved() throws Exception {
        SensorSettingsActivity activity = open(OTHER_ID);
        // A blank tolerance is refused with a toast before anything is written.
        activity.binding.etUpperTolerance.setText("");
        activity.binding.btnSaveSettings.performClick();
        assertEquals(activity.getString(R.string.toast_invalid_number), ShadowToast.getTextOfLatestToast());

        activity.binding.etUpperTolerance.setText("0.05");
        // Eleven characters is over the name limit, so the field shows an error, the button stays
        // enabled, the screen stays open and no row is stored.
        activity.binding.etWorkpieceName.setText("ABCDEFGHIJK");
        activity.binding.btnSaveSettings.performClick();
        assertEquals(activity.getString(R.string.workpiece_name_too_long), activity.binding.etWorkpieceName.getError().toString());
        assertTrue(activity.binding.btnSaveSettings.isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(stored(OTHER_ID));
    }
}
