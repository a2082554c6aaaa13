/*
 * Drives DeviceListActivity against two SensorDevice objects advertising on the enabled shadow
 * adapter. The first test takes the app's MultiDeviceManager from the application's component
 * graph and installs its own BleCallback as the listener. It then scans, binds a row by hand,
 * connects and leaves, and checks that this listener heard exactly one connection and is the
 * listener again once the activity is destroyed. The second test restarts a scan partway through
 * and checks that the scan's end is timed from the restart.
 */
package com.fennodex.sensordata.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.view.View;

import app.devices.DeviceItem;
import app.devices.DeviceViewHolder;
import app.di.ApplicationComponent;
import ble.BleCallback;
import ble.MultiDeviceManager;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.domain.model.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.SensorDevice;

/** The device list with two stand-in sensors: an 8 s scan, the rows, and a connect. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * A is the sensor the first test connects; B only adds a second row, with a weaker signal of
     * -60.
     */
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";

    @Test
    public void scanListsTheSensorsEndsAfterEightSecondsAndARowConnects() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        new SensorDevice(A, "SN1001").advertise(adapter, -50);
        new SensorDevice(B, "SN1002").advertise(adapter, -60);
        ApplicationComponent graph = (ApplicationComponent) SensorDataApplication.instance.getComponent();
        MultiDeviceManager devices = (MultiDeviceManager) graph.bleManager.get();
        devices.scanIdle = true;
        // Stands for the main screen's listener, registered before the device list opens.
        List<String> mainScreen = new ArrayList<>();
        BleCallback mainListener = new BleCallback() {
            public void onConnected(String a) { mainScreen.add("ready " + a); }
            public void onConnecting(String a) { }
            public void onConnectionStateChanged(String a, int code) { }
            public void onDisconnected(String a) { }
            public void onDataReceived(String a, byte[] data) { }
        };
        // This listener is installed before the activity is built, so the activity finds it
        // already in place, as the main screen's would be.
        devices.listener = mainListener;

        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity activity = controller.get();
        // One idle after the click delivers both scan results and the label change, so both rows
        // and the stop label are present before any time passes.
        activity.binding.btnScan.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.stop_scan), activity.binding.btnScan.getText().toString());
        assertEquals(2, activity.adapter.getItemCount());
        // Eight seconds of looper time reach the end of the scan, and the button is back to its
        // start label.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.start_scan), activity.binding.btnScan.getText().toString());

        // The rows can arrive in either order, so the row for A is found by address: row 0 if
        // items[0] holds A, otherwise row 1.
        int row = ((DeviceItem) activity.adapter.items.get(0)).address.equals(A) ? 0 : 1;
        // The holder is created and bound directly on the adapter, not laid out by the
        // RecyclerView, so its button text shows the adapter's state at the moment of each bind.
        DeviceViewHolder holder = activity.adapter.onCreateViewHolder(activity.binding.rvDevices, 0);
        activity.adapter.onBindViewHolder(holder, row);
        assertEquals(activity.getString(R.string.connect), holder.actionButton.getText().toString());
        holder.actionButton.performClick();
        // Twenty seconds of looper time let the connect finish. The holder is bound again
        // afterwards because it does not refresh on its own.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(ConnectionState.CONNECTED, activity.viewModel.devicesByAddress.get(A).connectionState);
        activity.adapter.onBindViewHolder(holder, row);
        assertEquals(activity.getString(R.string.disconnect), holder.actionButton.getText().toString());
        // A one-entry list shows that the listener installed before the activity opened received
        // A's connection exactly once.
        assertEquals(List.of("ready " + A), mainScreen);

        // The toolbar's only control is its back arrow.
        View back = activity.binding.toolbar.getTouchables().get(0);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(activity.isFinishing());
        // assertSame checks that the listener in place after destroy is the very object installed
        // at the start, not just one that behaves like it.
        controller.pause().stop().destroy();
        assertSame(mainListener, devices.listener);
    }

    @Test
    public void aScanStartedAgainRunsItsOwnEightSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.binding.btnScan.performClick();
        // The two clicks come five seconds into the first scan: the first stops it, and the second
        // starts a new scan whose eight seconds count from t = 5 s.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        activity.binding.btnScan.performClick();
        activity.binding.btnScan.performClick();
        // The first scan's eight seconds end here; the second scan still has two to go.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.stop_scan), activity.binding.btnScan.getText().toString());
        // The total is 5 + 6 + 2 = 13 s, which is eight seconds after the restart at 5 s, so the
        // second scan ends here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.start_scan), activity.binding.btnScan.getText().toString());
    }
}
