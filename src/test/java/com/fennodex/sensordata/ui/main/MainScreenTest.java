/*
 * Each test starts MainActivity through an ActivityController, granting permissions and
 * advertising SensorDevice objects on the shadow adapter as it needs. It drives the app by
 * advancing the main looper in short steps until a condition holds on the view model, on the
 * realtime fragment's control button or in the database. The helpers read the view model's
 * deviceStates map as per-address cards, find confirm dialogs by fragment tag, and run SQL on a
 * background executor with a 10-second limit. tearDown destroys any activity still alive, so work
 * a test started does not run on into the next.
 */
package com.fennodex.sensordata.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.acquisition2.DiscoveryState;
import app.sensor.callbacks.RecordingState;
import app.sensor.callbacks.SensorInfo;
import app.sensor.ui.ActionHelper;
import app.sensor.ui.OperationLogEntry;
import app.ui2.ConfirmDialogFragment;
import button.ButtonState;
import standin.SensorDevice;
import ui.history.RealtimeFragment;

/** The main screen's jobs, run through MainActivity as the app starts it, with stand-in sensors. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** Each test's sensors get addresses of their own, as Bluetooth shadows may outlive a test. */
    private static int tests;
    /**
     * Set in setUp from the tests counter, so they differ from one test to the next.
     */
    private String A;
    private String B;

    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Kept so that tearDown can close the activity a test started; it stays null until start() is
     * called.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Each test gets a new application and data directory; the app keeps its database in a
        // static field, so the previous test's instance is dropped.
        AppDatabase.instance = null;
        tests++;
        // For the third test, tests is 3, so A is AA:BB:CC:DD:03:01 and B is AA:BB:CC:DD:03:02,
        // with %02X writing the count as two uppercase hex digits.
        A = String.format("AA:BB:CC:DD:%02X:01", tests);
        B = String.format("AA:BB:CC:DD:%02X:02", tests);
    }

    /** The screen closes, so the view model stops what the test started (links, polling, timers). */
    @After
    public void tearDown() {
        // Skips when no activity was started, or when the test already destroyed it itself, as
        // operationLogKeepsStartAndExit does, so destroy never runs twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    private SensorDevice sensorInRange(String address, String serial, double millimetres) {
        SensorDevice sensor = new SensorDevice(address, serial);
        sensor.setReading(millimetres);
        // Every sensor here advertises with the same signal strength of -50.
        sensor.advertise(adapter, -50);
        return sensor;
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume to visible, so its startup
        // checks begin inside this call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the app until the condition holds, at most the given app seconds. */
    private static void runUntil(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        // Runs seconds × 10 ticks of 100 ms app time, so runUntil(..., 60) allows 600 ticks. The
        // 15 ms real sleep lets other threads post their work. On timeout it returns quietly, and
        // the callers assert afterwards.
        for (int tick = 0; tick < seconds * 10 && !condition.getAsBoolean(); tick++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(15);
        }
    }

    private boolean connected(MainActivity activity, String address) {
        // deviceStates may not hold a map yet, so a null map counts as not connected. A CONNECTED
        // state alone isn't enough: the card's lastTimeText must also be set and must not start
        // with "--".
        SensorInfo card = cards(activity) == null ? null : cards(activity).get(address);
        return card != null && card.connectionState == ConnectionState.CONNECTED && card.lastTimeText != null
                && !card.lastTimeText.startsWith("--");
    }

    /** Connected and the acquisition started, which sets the control button to RECORDING. */
    private boolean acquiring(MainActivity activity, String address) {
        // Idling first makes the checks below see anything already posted to the main looper.
        ShadowLooper.idleMainLooper();
        return connected(activity, address) && activity.viewModel.deviceBinder.acquiring
                && !activity.viewModel.multiDeviceManager.getConnectedDevices().isEmpty()
                && realtime(activity).binding.btnMeasurementControl.getState() == ButtonState.RECORDING;
    }

    /** Waits until the sensor is acquiring and stays so through the first scan's settling. */
    private void steady(MainActivity activity, String address) throws InterruptedException {
        // The wait for acquiring, then a fixed three seconds (runUntil with a condition that never
        // holds runs all 30 ticks), then a second wait means the test goes on only once acquiring
        // holds again after that pause.
        runUntil(() -> acquiring(activity, address), 60);
        runUntil(() -> false, 3);
        runUntil(() -> acquiring(activity, address), 60);
    }

    private static boolean checking(MainActivity activity) {
        // Reads the activity's stored is_checking_requirements flag; a missing key counts as
        // false.
        return activity.preferences.prefs.getBoolean("is_checking_requirements", false);
    }

    private static Map<String, SensorInfo> cards(MainActivity activity) {
        return activity.viewModel.deviceStates.getValue();
    }

    private static RealtimeFragment realtime(MainActivity activity) {
        return (RealtimeFragment) activity.getSupportFragmentManager().findFragmentByTag("realtime");
    }

    private static <T> T background(Callable<T> work) throws Exception {
        // A new single-thread executor runs each call. The 10-second get limit turns a stuck
        // database call into a TimeoutException instead of a hung test.
        return Executors.newSingleThreadExecutor().submit(work).get(10, TimeUnit.SECONDS);
    }

    private static long count(MainActivity activity, String sql) throws Exception {
        return background(() -> {
            // The query must return one row with a number in its first column, as COUNT(*) does.
            // try-with-resources closes the cursor on the background thread.
            try (android.database.Cursor cursor = activity.viewModel.database.getOpenHelper().getReadableDatabase().query(sql)) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        });
    }

    private static void confirm(String tag, MainActivity activity) {
        ShadowLooper.idleMainLooper();
        // Idling first lets a pending fragment transaction attach the dialog, so the lookup by tag
        // can find it.
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        dialog.getDialog().findViewById(R.id.tvConfirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a button of the dialog shown last, whether a framework or an AppCompat AlertDialog. */
    private static void clickLatestDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The unqualified AlertDialog here is the androidx.appcompat class; any other latest
        // dialog is cast to the framework's android.app.AlertDialog.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action) {
        // Down and up are sent as separate calls at point (10, 10) inside the view. The looper
        // time a caller advances between them separates a tap, with none, from a hold, as with
        // three seconds in holdToClearAsksThenClearsTheCards.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void startsOnTheRealtimeTab() {
        grantPermissions();
        MainActivity activity = start();
        Fragment shown = realtime(activity);
        assertNotNull(shown);
        assertTrue(shown.isVisible());
        assertEquals(activity.getString(R.string.main_title), activity.binding.toolbar.getTitle().toString());
    }

    @Test
    public void gateLeadsToDiscoveryAndLiveReadingsWithToleranceColours() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        sensorInRange(A, "SN0001", 0.012);
        sensorInRange(B, "SN0002", 7.5);
        MainActivity activity = start();
        // Both sensors must be connected before the discovery preference and the card values are
        // read.
        runUntil(() -> connected(activity, A) && connected(activity, B), 60);
        assertTrue(activity.preferences.prefs.getBoolean("has_started_discovery", false));
        assertEquals(ConnectionState.CONNECTED, cards(activity).get(A).connectionState);
        assertEquals(0.012, cards(activity).get(A).sampleValue, 1e-9);
        // A's reading of 0.012 and B's reading of 7.5 must give the two different status colour
        // values asserted here.
        assertEquals(0xFF4CAF50, cards(activity).get(A).statusColor);
        assertEquals(0xFFF44336, cards(activity).get(B).statusColor);
        RecyclerView list = realtime(activity).binding.sensorCardList;
        assertEquals(2, list.getAdapter().getItemCount());
        // With both sensors connected, the connected-count label must contain "2/4".
        assertTrue(activity.binding.tvConnectedCount.getText().toString().contains("2/4"));
    }

    @Test
    public void permissionDenialEndsTheCheck() {
        // No permissions are granted, so starting the activity leads to the permission request
        // read below.
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        int[] denied = new int[request.requestedPermissions.length];
        // Every requested permission is answered with PERMISSION_DENIED through
        // onRequestPermissionsResult, and after that the checking flag must be false.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        assertFalse(checking(activity));
    }

    @Test
    public void bluetoothCancelEndsTheCheckAndRecoveryReconnectsStoredSensors() throws Exception {
        grantPermissions();
        SensorDevice stored = sensorInRange(A, "SN0001", 0.02);
        MainActivity activity = start();
        // The adapter is still disabled here; pressing the latest dialog's negative button must
        // end the requirement check.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(checking(activity));

        Sensor sensor = new Sensor(A, "SN0001");
        sensor.setMacAddress(A);
        // The sensor row is stored off the main thread with A's MAC address before Bluetooth is
        // enabled, so only the resume below can bring the connection.
        background(() -> activity.viewModel.sensorRepository.database.insertSensor(sensor));
        shadowOf(adapter).setEnabled(true);
        // pause then resume makes the activity check again, now with Bluetooth on, and it must
        // connect the stored sensor and show its reading of 0.02.
        controller.pause().resume();
        runUntil(() -> connected(activity, A), 60);
        assertTrue(connected(activity, A));
        assertEquals(0.02, cards(activity).get(A).sampleValue, 1e-9);
    }

    @Test
    public void manualScanFindsASensorThatCameInRange() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        MainActivity activity = start();
        // Waits until discovery is IDLE and no scan is requested, so the sensor advertised
        // afterwards can be found only by the manual scan the click below starts.
        runUntil(() -> activity.viewModel.discoveryPhaseManager.phaseState.getValue() == DiscoveryState.IDLE
                && !activity.viewModel.scanRequested, 60);
        assertTrue(cards(activity).isEmpty());
        sensorInRange(A, "SN0001", 0.01);
        activity.binding.layoutScan.performClick();
        runUntil(() -> connected(activity, A), 60);
        assertTrue(connected(activity, A));
    }

    @Test
    public void pauseAndResumeWithConfirmation() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        sensorInRange(A, "SN0001", 0.01);
        MainActivity activity = start();
        steady(activity, A);
        View button = realtime(activity).binding.btnMeasurementControl;
        // Down and up with no looper time between them make a tap. Pausing goes through the
        // pause_confirm dialog, while the second tap resumes without any confirm.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        confirm("pause_confirm", activity);
        assertEquals(RecordingState.PAUSED, activity.viewModel.measurementState.getValue());
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        assertEquals(RecordingState.RECORDING, activity.viewModel.measurementState.getValue());
    }

    @Test
    public void holdToClearAsksThenClearsTheCards() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        sensorInRange(A, "SN0001", 0.01);
        MainActivity activity = start();
        steady(activity, A);
        RealtimeFragment tab = realtime(activity);
        touch(tab.binding.btnMeasurementControl, MotionEvent.ACTION_DOWN);
        // Holding for three seconds of looper time puts the button into STOPPING; releasing it
        // then asks through clear_data_confirm.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ButtonState.STOPPING, tab.binding.btnMeasurementControl.getState());
        touch(tab.binding.btnMeasurementControl, MotionEvent.ACTION_UP);
        confirm("clear_data_confirm", activity);
        assertTrue(cards(activity).isEmpty());
    }

    @Test
    public void manualSaveStoresAReadingPerSensor() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        sensorInRange(A, "SN0001", 0.01);
        sensorInRange(B, "SN0002", 0.02);
        MainActivity activity = start();
        runUntil(() -> connected(activity, A) && connected(activity, B), 60);
        realtime(activity).binding.btnManualAcquire.performClick();
        // Waits up to 20 s for the view model's resetting flag to turn false before the rows are
        // counted; with two connected sensors, one stored row each gives 2.
        runUntil(() -> !activity.viewModel.resetting, 20);
        assertEquals(2, count(activity, "SELECT COUNT(*) FROM data_points"));
    }

    @Test
    public void cardZeroesItsSensorAndOpensItsSettings() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        SensorDevice sensor = sensorInRange(A, "SN0001", 0.3);
        MainActivity activity = start();
        runUntil(() -> connected(activity, A), 60);
        RecyclerView list = realtime(activity).binding.sensorCardList;
        View card = list.getChildAt(0);
        // The card's clear button must bring the sensor's reading from 0.3 to 0.0; the wait for
        // pendingAddresses to empty comes before that check.
        card.findViewById(R.id.btnClear).performClick();
        runUntil(() -> activity.viewModel.pendingAddresses.isEmpty(), 20);
        assertEquals(0.0, sensor.currentReading(), 1e-9);
        card.findViewById(R.id.btnSettings).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The settings button must open SensorSettingsActivity with sensor_id set to A's address.
        assertEquals(A, next.getStringExtra("sensor_id"));
    }

    @Test
    public void resetDevicesClearsAndRescans() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        sensorInRange(A, "SN0001", 0.01);
        MainActivity activity = start();
        runUntil(() -> connected(activity, A), 60);
        boolean[] cleared = {false};
        // The observer records whether any posted map was empty, because reconnected cards can
        // replace the cleared map before the assert runs.
        activity.viewModel.deviceStates.observeForever(map -> cleared[0] |= map.isEmpty());
        activity.binding.layoutResetDevices.performClick();
        confirm("reset_devices_confirm", activity);
        assertTrue(cleared[0]);
        runUntil(() -> connected(activity, A), 60);
        assertTrue(connected(activity, A));
    }

    @Test
    public void bottomNavigationSwitchesTabs() {
        grantPermissions();
        MainActivity activity = start();
        activity.binding.mainTabNav.setSelectedItemId(R.id.nav_stats);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("stats").isVisible());
        assertFalse(realtime(activity).isVisible());
        activity.binding.mainTabNav.setSelectedItemId(R.id.nav_history);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("history").isVisible());
    }

    @Test
    public void backWithConnectedSensorsOffersToKeepCollecting() throws Exception {
        grantPermissions();
        shadowOf(adapter).setEnabled(true);
        sensorInRange(A, "SN0001", 0.01);
        MainActivity activity = start();
        steady(activity, A);
        activity.onBackPressed();
        // Back while acquiring shows a dialog; its negative button must leave the measurement
        // state PAUSED.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RecordingState.PAUSED, activity.viewModel.measurementState.getValue());
    }

    @Test
    public void exportAndExitSavesThenFinishes() throws Exception {
        grantPermissions();
        MainActivity activity = start();
        Sensor sensor = new Sensor(A, "SN0001");
        background(() -> activity.viewModel.sensorRepository.database.insertSensor(sensor));
        // The row is inserted with raw SQL on a background thread, giving the exported workbook
        // one reading for sensor A.
        background(() -> { // a reading saved earlier, so the workbook has a sheet
            activity.viewModel.database.getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO data_points (batchId, batchSequenceNumber, sensorId, sequenceNumber, timestamp,"
                    + " batchTimestamp, value, inTolerance) VALUES (1, 1, ?, 1, ?, ?, 0.012, 1)",
                    new Object[] {A, System.currentTimeMillis(), System.currentTimeMillis()});
            return null;
        });
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        // Writes to the MediaStore Files URI with id 1 go into this byte stream, so the export's
        // output size can be checked.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                android.net.Uri.parse(android.provider.MediaStore.Files.getContentUri("external_primary") + "/1"), file);
        activity.onBackPressed();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        runUntil(activity::isFinishing, 20);
        assertTrue(file.size() > 0);
        assertTrue(activity.isFinishing());
        // The format string filled with an empty path and then trimmed gives the toast's fixed
        // prefix, so any saved-to location matches.
        String saved = app.getString(R.string.toast_export_saved_to, "");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(saved.trim()));
    }

    @Test
    public void operationLogKeepsStartAndExit() {
        grantPermissions();
        start();
        // Destroying the activity must log the exit entry last, right after the start entry, in
        // ActionHelper's list held in its field first.
        controller.pause().stop().destroy();
        List<?> log = (List<?>) ActionHelper.getInstance().first;
        String last = log.get(log.size() - 1).toString();
        assertTrue(last, last.contains(app.getString(R.string.log_app_exited)));
        assertTrue(((OperationLogEntry) log.get(log.size() - 2)).message.contains(app.getString(R.string.log_app_started)));
    }
}
