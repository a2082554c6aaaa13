/*
 * Seeds the app's database, taken from the component graph, with two sensors and five points on a
 * background thread, then opens HistoryActivity and waits for its tabs and rows. The tests drive
 * the tab layout, the clear button's list dialog, the status chip's list dialog and the
 * time_filter dialog fragment. After each action they wait for the adapter's item count, because
 * results arrive from work off the main thread. A sensor's tab index is its position in
 * activity.items plus one.
 */
package com.fennodex.sensordata.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.di.ApplicationComponent;
import app.ui2.HistoryFilterDialog;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The history screen over two sensors' stored points: list, paging, count, tabs, filters, clearing. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private static final String SHAFT = "AA:BB:CC:DD:EE:11";
    private static final String GEAR = "AA:BB:CC:DD:EE:12";
    private static final long HOUR = 3600000L;
    /**
     * Taken once per test instance, so the seeded timestamps and any filter bounds in the same
     * test share one reference time.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Idles the main looper repeatedly for up to 10 s of real time so that results posted from
     * other threads get delivered. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(true, done.getAsBoolean());
    }

    private static DataPoint point(String sensorId, int sequence, long timestamp, boolean inTolerance) {
        DataPoint point = new DataPoint();
        point.sensorId = sensorId;
        point.sequenceNumber = sequence;
        point.timestamp = timestamp;
        // The stored inTolerance flag is set here directly from the argument, not derived from the
        // value.
        point.value = inTolerance ? 20.0 : 20.5;
        point.inTolerance = inTolerance;
        point.mode = "manual";
        return point;
    }

    /** Shaft: three points in the last hours, one out of tolerance; Gear: one now, one 40 days old. */
    @Before
    public void storePoints() throws Exception {
        AppDatabase db = database();
        // get() blocks the test until all rows are written, and rethrows any failure from the task
        // wrapped in an ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            // Both tables are emptied first, so each test starts from exactly these two sensors
            // and five points.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM data_points");
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM sensors");
            db.getSensorDao().insertSensor(new Sensor(SHAFT, "Shaft"));
            db.getSensorDao().insertSensor(new Sensor(GEAR, "Gear"));
            db.getDataPointDao().insertDataPoint.insert(List.of(point(SHAFT, 1, now - 3 * HOUR, true),
                    point(SHAFT, 2, now - 2 * HOUR, false), point(SHAFT, 3, now - HOUR, true),
                    point(GEAR, 1, now - 40 * 24 * HOUR, true), point(GEAR, 2, now - HOUR, true)));
            return null;
        }).get();
    }

    private static AppDatabase database() {
        return (AppDatabase) ((ApplicationComponent) SensorDataApplication.instance.getComponent()).appDatabase.get();
    }

    /** Selects the tab of the sensor with this id; tab 0 is all sensors. */
    private static void selectTab(HistoryActivity activity, String sensorId) {
        // Finds the Sensor object with that id and then its index; the stream's get() throws if no
        // sensor has that id.
        int tab = activity.items.indexOf(activity.items.stream()
                .filter(sensor -> ((Sensor) sensor).getSensorId().equals(sensorId)).findFirst().get()) + 1;
        activity.binding.tabLayout.getTabAt(tab).select();
    }

    private static HistoryActivity open() {
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        // Three tabs are the all-sensors tab plus Shaft and Gear, and five rows are every seeded
        // point, so both the sensor list and the points have loaded.
        waitFor(() -> activity.binding.tabLayout.getTabCount() == 3 && activity.adapter.getItemCount() == 5);
        return activity;
    }

    /**
     * performItemClick on the latest AlertDialog's list view acts as a tap on the option at that
     * row.
     */
    private static void pick(int row) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
    }

    private static String total(HistoryActivity activity, int records) {
        return activity.getString(R.string.total_records, records);
    }

    @Test
    public void sensorTabsFilterTheListAndOldPointsAreCleared() {
        HistoryActivity activity = open();
        assertEquals(total(activity, 5), activity.binding.tvTotalCount.getText().toString());
        selectTab(activity, SHAFT);
        // Shaft has three seeded points, so its tab shows 3 rows and a total of 3.
        waitFor(() -> activity.adapter.getItemCount() == 3);
        assertEquals(total(activity, 3), activity.binding.tvTotalCount.getText().toString());

        activity.binding.tabLayout.getTabAt(0).select();
        activity.binding.btnClear.performClick();
        // Option 2 of the clear dialog removes Gear's 40-day-old point and keeps the four points
        // from the last three hours, so the total drops from 5 to 4.
        pick(2);
        waitFor(() -> activity.adapter.getItemCount() == 4);
        assertEquals(total(activity, 4), activity.binding.tvTotalCount.getText().toString());
    }

    @Test
    public void aSensorAddedFirstKeepsTheSelectedSensorsTab() throws Exception {
        HistoryActivity activity = open();
        selectTab(activity, SHAFT);
        // The newest sensor takes the first sensor tab, moving the others one place on.
        Sensor hub = new Sensor("AA:BB:CC:DD:EE:13", "Hub");
        // A createdTime one hour after now makes Hub newer than both seeded sensors.
        hub.createdTime = now + HOUR;
        AppDatabase db = database();
        Executors.newSingleThreadExecutor().submit(() -> db.getSensorDao().insertSensor(hub)).get();
        waitFor(() -> activity.binding.tabLayout.getTabCount() == 4);
        int selected = activity.binding.tabLayout.getSelectedTabPosition();
        // Subtracting one maps the selected tab back to its sensor in items. Shaft still selected
        // means the selection followed the sensor and not the tab position.
        assertEquals(SHAFT, ((Sensor) activity.items.get(selected - 1)).getSensorId());
    }

    @Test
    public void scrollingToTheEndShowsEveryRow() throws Exception {
        List<DataPoint> more = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // Adds 25 Gear points aged 10 to 34 days, with sequence numbers 3 to 27. Every third
            // one (i = 0, 3, 6, …) is out of tolerance. With the seeded five, 30 points are
            // stored.
            more.add(point(GEAR, 3 + i, now - (10 + i) * 24 * HOUR, i % 3 != 0));
        }
        AppDatabase db = database();
        Executors.newSingleThreadExecutor().submit(() -> db.getDataPointDao().insertDataPoint.insert(more)).get();
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        // The first load shows 20 of the 30 stored rows, so the remaining 10 appear only through
        // scrolling.
        waitFor(() -> activity.binding.tabLayout.getTabCount() == 3 && activity.adapter.getItemCount() == 20);
        RecyclerView list = activity.binding.rvHistory;
        assertTrue(list.isShown());
        // Each pass scrolls 500 px and then idles. Adapter position 29 is the 30th row, so a
        // holder there shows that the later rows have loaded.
        waitFor(() -> {
            list.scrollBy(0, 500);
            return list.findViewHolderForAdapterPosition(29) != null;
        });
        assertEquals(30, activity.adapter.getItemCount());
    }

    @Test
    public void timeAndToleranceFiltersReachTheList() {
        HistoryActivity activity = open();
        activity.binding.chipStatus.performClick();
        // Option 2 of the status list shows only out-of-tolerance points; of the five seeded, only
        // Shaft's second point is one, hence 1 row.
        pick(2);
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals(activity.getString(R.string.out_of_tolerance), activity.binding.chipStatus.getText().toString());

        activity.binding.chipStatus.performClick();
        // Option 0 of the status list is picked before the time filter is set, and the four rows
        // expected below include points in and out of tolerance.
        pick(0);
        activity.binding.chipTime.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryFilterDialog filter = (HistoryFilterDialog) activity.getSupportFragmentManager().findFragmentByTag("time_filter");
        // The range is set on the dialog fragment's fields, not through its pickers. It spans the
        // last ten days: the four points from the last three hours fall inside, and Gear's
        // 40-day-old point does not, giving 4.
        filter.startTime = now - 10 * 24 * HOUR;
        filter.endTime = now;
        ((AlertDialog) filter.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.adapter.getItemCount() == 4);
        // The toolbar's only control is its back arrow.
        View back = activity.binding.toolbar.getTouchables().get(0);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
