/*
 * Tests the history tab of MainActivity under Robolectric, on a fixed tall screen. openHistory
 * must run first in each test: it starts the activity, empties the database, stores the given
 * points and then their sensors through the app's callables on an io thread, and switches to the
 * history tab. The tests then drive HistoryFragment and BatchDetailDialog by clicks. After each
 * step, settle lets worker results reach the UI. Two views of the data are compared: shown lists
 * the sequence numbers the record adapter displays, and stored lists the ones left in the database
 * for a sensor.
 */
package ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.acquisition.BatchPointsCallable;
import app.acquisition.PointsBySensorCallable;
import app.acquisition.SensorWriteCallable;
import app.sensor.callbacks.MeasurementRecord;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ui.detail.BatchDetailDialog;

/** The history tab as the main screen shows it: record pages, deleting rows, the batch detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HistoryTabTest {
    /**
     * Set by openHistory; the batch test replaces activity after recreating the screen through
     * controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainViewModel viewModel;

    /** Starts the main screen over stored points; their sensors are stored last, as connecting does. */
    private HistoryFragment openHistory(DataPoint... points) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Scoped to the activity, so it is the instance the screen uses, and it gives the tests
        // its database and repositories.
        viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        // The app's database outlives one test in this runner; each test starts from an empty one.
        onWorker(() -> {
            viewModel.database.clearAllTables();
            return 0;
        });
        // All points are written in one batch call before any sensor exists.
        onWorker(new BatchPointsCallable(viewModel.dataRepository, new ArrayList(Arrays.asList(points)), 1));
        // A LinkedHashSet keeps each sensor id once in first-seen order, so a sensor with several
        // points gets a single row.
        LinkedHashSet<String> sensorIds = new LinkedHashSet<>();
        for (DataPoint point : points) {
            sensorIds.add(point.sensorId);
        }
        for (String id : sensorIds) {
            Sensor sensor = new Sensor();
            sensor.setSensorId(id);
            onWorker(new SensorWriteCallable(viewModel.sensorRepository, sensor, 1));
        }
        // The delete control stands on the history tab's toolbar alone.
        assertFalse(activity.binding.ivDelete.isShown());
        // Tab index 2 is the history tab; its fragment is found by the tag "history".
        activity.switchTab(2);
        settle();
        assertTrue(activity.binding.ivDelete.isShown());
        return (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("history");
    }

    /** The database refuses the main thread, as it does for the app's own calls. */
    private static Object onWorker(Callable<?> call) {
        // blockingGet holds the test thread until the io thread returns and rethrows a failure
        // there as a test failure.
        return Single.fromCallable(call).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Runs the main looper while the app's worker threads finish. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 50 ms of looper time and 10 ms of real sleep give worker threads time
        // to post results, which each round then delivers.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * The timestamp is 1000 ms per sequence number and the value equals the sequence. Batch fields
     * are set only for batchId above 0: point("S1", 2, 2) has sequence 2, time 2000, and batch 2
     * with batch sequence 2 and batch time 2000.
     */
    private static DataPoint point(String sensorId, int seq, long batchId) {
        DataPoint p = new DataPoint();
        p.sensorId = sensorId;
        p.sequenceNumber = seq;
        p.timestamp = 1000L * seq;
        p.value = seq;
        if (batchId > 0) {
            p.batchId = batchId;
            p.batchSequenceNumber = (int) batchId;
            p.batchTimestamp = 1000L * batchId;
        }
        return p;
    }

    /**
     * Sequence numbers run from 1 to count, with no batch.
     */
    private static DataPoint[] points(String sensorId, int count) {
        DataPoint[] points = new DataPoint[count];
        for (int i = 0; i < count; i++) {
            points[i] = point(sensorId, i + 1, 0);
        }
        return points;
    }

    private static List<Integer> shown(HistoryFragment history) {
        List<Integer> seqs = new ArrayList<>();
        // Items are read in display order and cast to MeasurementRecord, so this holds only while
        // the list shows records rather than batches.
        for (Object item : history.recordAdapter.items) {
            seqs.add(((MeasurementRecord) item).index);
        }
        return seqs;
    }

    private List<Integer> stored(String sensorId) {
        List<Integer> seqs = new ArrayList<>();
        for (Object p : (List) onWorker(new PointsBySensorCallable(viewModel.dataRepository, sensorId, 0))) {
            seqs.add(((DataPoint) p).sequenceNumber);
        }
        // Sorted ascending, so the comparison does not depend on the order the query returns.
        seqs.sort(null);
        return seqs;
    }

    private static void confirmLatestDialog() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting finishes on worker threads, so the check waits until settle has run.
        settle();
    }

    private static void clickRow(RecyclerView list, int position) throws InterruptedException {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void recordsPageNewestFirst() throws Exception {
        // Twenty-five points, newest first: the first page holds sequences 25 to 6, and
        // loadMoreRecords appends 5 to 1.
        HistoryFragment history = openHistory(points("S1", 25));
        List<Integer> expected = new ArrayList<>();
        for (int seq = 25; seq > 0; seq--) {
            expected.add(seq);
        }
        assertEquals(expected.subList(0, 20), shown(history));
        history.loadMoreRecords();
        settle();
        assertEquals(expected, shown(history));
    }

    @Test
    public void deleteSelectedRemovesExactlyThoseRows() throws Exception {
        HistoryFragment history = openHistory(points("S1", 5));
        // The delete icon enters selection mode; rows 0 and 2 of the newest-first list are
        // sequences 5 and 3, so sequences 1, 2 and 4 remain.
        activity.binding.ivDelete.performClick();
        settle();
        clickRow(history.binding.historyList, 0);
        clickRow(history.binding.historyList, 2);
        history.binding.btnDeleteSelected.performClick();
        confirmLatestDialog();
        assertEquals(Arrays.asList(1, 2, 4), stored("S1"));
        assertEquals(Arrays.asList(4, 2, 1), shown(history));
    }

    @Test
    public void deleteAllRemovesEveryRowOfTheSensor() throws Exception {
        List<DataPoint> both = new ArrayList<>(Arrays.asList(points("S1", 3)));
        both.addAll(Arrays.asList(points("S2", 2)));
        HistoryFragment history = openHistory(both.toArray(new DataPoint[0]));
        // Calling the sensor adapter's listener selects S1 as a tap on its row would, so
        // select-all then deletes S1's points only and S2's two remain.
        history.sensorAdapter.listener.onResult("S1");
        settle();
        activity.binding.ivDelete.performClick();
        settle();
        history.binding.cbSelectAll.setPressed(true);
        history.binding.cbSelectAll.performClick();
        settle();
        history.binding.btnDeleteSelected.performClick();
        confirmLatestDialog();
        assertEquals(Arrays.asList(), stored("S1"));
        assertEquals(Arrays.asList(1, 2), stored("S2"));
    }

    @Test
    public void batchDetailDeletesTheBatch() throws Exception {
        // With the mode stored as "linked", the tab lists batches: six points in batches 1 to 3
        // give three batch rows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("acquisition_mode", "linked").commit();
        HistoryFragment history = openHistory(point("S1", 1, 1), point("S2", 1, 1), point("S1", 2, 2),
                point("S2", 2, 2), point("S1", 3, 3), point("S2", 3, 3));
        assertEquals(3, history.batchAdapter.getItemCount());
        // Newest batch first: row 1 is batch 2.
        clickRow(history.binding.historyList, 1);
        // A detail that the system recreates has lost its points and listener, so it closes. The
        // permissions are granted first, as the user has by then answered the prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // Recreating the activity rebuilds its fragments, so the history fragment must be looked
        // up again afterwards.
        activity = controller.recreate().get();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("batch_detail"));
        history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("history");
        // Opened afresh, the detail holds points for both sensors; its positive button deletes
        // batch 2, leaving sequences 1 and 3 for each sensor.
        clickRow(history.binding.historyList, 1);
        BatchDetailDialog detail = (BatchDetailDialog) activity.getSupportFragmentManager().findFragmentByTag("batch_detail");
        assertTrue(detail.pointsBySensor.keySet().containsAll(Arrays.asList("S1", "S2")));
        ((AlertDialog) detail.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList(1, 3), stored("S1"));
        assertEquals(Arrays.asList(1, 3), stored("S2"));
    }
}
