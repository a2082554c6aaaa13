/*
 * Grants Bluetooth, location and notification permissions, enables the shadow adapter and
 * advertises two SensorDevice objects, then polls until MainActivity asks to start
 * DataAcquisitionForegroundService. The captured intent drives a ServiceController. Each later
 * action is delivered by replaying the Intent saved in a notification action's PendingIntent as a
 * new start command. After each step the test checks the service's scheduler.scheduler executor
 * and the activity view model's measurementState. A shut-down executor never reports otherwise, so
 * after resume a different executor must sit in that field.
 */
package com.fennodex.sensordata.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import com.fennodex.sensordata.R;
import app.sensor.callbacks.RecordingState;
import button.ButtonState;
import com.fennodex.sensordata.ui.main.MainActivity;
import ui.history.RealtimeFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.SensorDevice;

/**
 * The foreground service job from the app's start: connected, collecting sensors make the main
 * screen start the service; its notification's pause and resume actions pause and resume
 * collection and the main screen's state; stop ends the service and leaves the main screen paused.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAcquisitionForegroundServiceTest {

    @Test
    public void notificationPausesResumesAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        SensorDevice sensor = new SensorDevice("AA:BB:CC:DD:EE:01", "SN0001");
        sensor.setReading(0.012);
        sensor.advertise(adapter, -50);
        SensorDevice sensor2 = new SensorDevice("AA:BB:CC:DD:EE:02", "SN0002");
        sensor2.setReading(7.5);
        sensor2.advertise(adapter, -55);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = null;
        // At most 600 ticks, each advancing the main looper by 100 ms of app time, for 60 app
        // seconds in all. The 20 ms real sleep lets work on other threads post its results.
        for (int tick = 0; tick < 600 && started == null; tick++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the main screen starts the service once a sensor collects", started);
        assertEquals(DataAcquisitionForegroundService.class.getName(), started.getComponent().getClassName());

        // The captured intent is delivered with start id 1; the later commands use ids 2, 3 and 4,
        // so each arrives as a separate start request.
        ServiceController<DataAcquisitionForegroundService> controller =
                Robolectric.buildService(DataAcquisitionForegroundService.class, started).create().startCommand(0, 1);
        DataAcquisitionForegroundService service = controller.get();
        // The scheduler field can still be null right after startCommand, so the loop waits for
        // it, with the same 60-second limit, before any isShutdown call.
        for (int tick = 0; tick < 600 && service.scheduler.scheduler == null; tick++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        Notification running = shadowOf(service).getLastForegroundNotification();
        // The assertions fix the running notification's order as pause at index 0 and stop at
        // index 1; the indexes used below rely on that order.
        assertEquals(2, running.actions.length);
        assertEquals(app.getString(R.string.notif_action_pause), running.actions[0].title.toString());
        assertEquals(app.getString(R.string.notif_action_stop), running.actions[1].title.toString());
        assertFalse(service.scheduler.scheduler.isShutdown());

        // getSavedIntent recovers the Intent wrapped in the action's PendingIntent, so withIntent
        // plus startCommand delivers what tapping that action sends.
        controller.withIntent(shadowOf(running.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(service.scheduler.scheduler.isShutdown());
        assertEquals(RecordingState.PAUSED, activity.viewModel.measurementState.getValue());
        // The paused notification is read back from NotificationManager under the same id 1001,
        // and its first action is now resume.
        Notification paused = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals(app.getString(R.string.notif_action_resume), paused.actions[0].title.toString());

        controller.withIntent(shadowOf(paused.actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        assertFalse(service.scheduler.scheduler.isShutdown());
        assertEquals(RecordingState.RECORDING, activity.viewModel.measurementState.getValue());

        // The stop intent comes from the paused notification's second action, and it is still
        // delivered after the resume because only its saved Intent is replayed.
        controller.withIntent(shadowOf(paused.actions[1].actionIntent).getSavedIntent()).startCommand(0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Calling stopSelf only marks the service as stopped. destroy runs its teardown, and
        // idling afterwards lets the main screen's realtime fragment show PAUSED on its control
        // button.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        RealtimeFragment realtime = (RealtimeFragment) activity.getSupportFragmentManager().findFragmentByTag("realtime");
        assertEquals(ButtonState.PAUSED, realtime.binding.btnMeasurementControl.getState());
    }
}
