/*
 * Drives BleManager and MultiDeviceManager against two SensorDevice peers advertised on the shadow
 * adapter: A answers with the reading 12.345, and B has no reading set. setUp wires a BleCallback
 * that turns each callback into one line in events. The tests connect, idle the main looper, and
 * then assert the exact sequence of callbacks, command replies, polled frames from
 * ProtocolCommandManager, and event-bus codes after a disconnect.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import app.protocol.ProtocolCommandManager;
import app.protocol.UploadDataFrame;
import standin.SensorDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Scan, connect, poll, zero, pushed data, occupancy and disconnect through the app's BLE classes and stand-in sensors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until SensorDataApplication is in the build
public class SensorLinkTest {
    /**
     * These addresses match those given to the two SensorDevice peers in setUp.
     */
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";

    /**
     * One line per BleCallback call, in arrival order, so the tests can assert both which
     * callbacks fired and in what order.
     */
    private final List<String> events = new ArrayList<>();
    private BluetoothAdapter adapter;
    private BleManager scanner;
    private MultiDeviceManager devices;
    private SensorDevice first;
    private SensorDevice second;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        first = new SensorDevice(A, "SN1001");
        first.setReading(12.345);
        first.advertise(adapter, -50);
        second = new SensorDevice(B, "SN1002");
        second.advertise(adapter, -60);
        scanner = new BleManager(app);
        devices = new MultiDeviceManager(app, scanner, new SingleThreadExecutorHolder());
        devices.scanIdle = true;
        devices.listener = new BleCallback() {
            public void onConnected(String a) { events.add("ready " + a); }
            public void onConnecting(String a) { events.add("connecting " + a); }
            public void onConnectionStateChanged(String a, int code) { events.add("failed " + a + " " + code); }
            public void onDisconnected(String a) { events.add("disconnected " + a); }
            // Data is decoded as ASCII and trimmed, so a frame is recorded as, for example, "data
            // AA:BB:CC:DD:EE:01 DT,SN1001,12.345,0".
            public void onDataReceived(String a, byte[] data) { events.add("data " + a + " " + new String(data, StandardCharsets.US_ASCII).trim()); }
            public void onMessage(String a, String sn) { events.add("sn " + a + " " + sn); }
        };
    }

    private void connect(String address) {
        assertTrue(devices.connect(adapter.getRemoteDevice(address)));
        // connect() must accept the device. The 20 s of app time then lets the handshake posted to
        // the main looper run to its end before anything is asserted.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    @Test
    public void scanFindsBothSensors() {
        List<String> found = new ArrayList<>();
        scanner.startScan(new ScanListener() {
            // The rssi reported here matches the values the peers advertise with, -50 and -60.
            public void onDeviceFound(BluetoothDevice device, int rssi) { found.add(device.getAddress() + " " + rssi); }
            public void onScanError(int errorCode) { found.add("error " + errorCode); }
        }, 8000);
        // Sorted because discovery order is not fixed; in natural order A's line precedes B's.
        found.sort(null);
        assertEquals(List.of(A + " -50", B + " -60"), found);
        // After 8 s of app time, the 8000 ms scan duration has elapsed and the scanner must have
        // stopped.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(scanner.scanning);
    }

    @Test
    public void connectPassesSerialNumberCheckAndPollReturnsReading() {
        connect(A);
        // The first data frame carries serial SN1001; the serial callback follows it, and only
        // then is the device reported ready.
        assertEquals(List.of("connecting " + A, "data " + A + " DT,SN1001,12.345,0", "sn " + A + " SN1001", "ready " + A), events);
        assertTrue(devices.isReady(A));
        // Polls A with a 3000 ms timeout and blocks until the reply frame has been parsed.
        UploadDataFrame frame = new ProtocolCommandManager(devices).sendCommand(3000, A).blockingGet();
        assertEquals("SN1001", frame.serialNumber);
        assertEquals(12.345, frame.parseValue(), 1e-9);
    }

    @Test
    public void zeroingAndPushedReading() {
        connect(A);
        // The clear command's reply is "CM:". After it, pushing 12.400 reports 0.055, which is
        // 12.400 − 12.345, with 1 in the last field in place of the 0 seen before zeroing.
        assertEquals("CM:", devices.sendCommand(A, "CMA:CLR", 8000).trim());
        first.setReading(12.400);
        first.pushReading();
        assertEquals("data " + A + " DT,SN1001,0.055,1", events.get(events.size() - 1));
    }

    @Test
    public void silentSensorIsReportedOccupied() {
        // B no longer answers. connect() still returns true, but the attempt then ends in the
        // failure callback, A's entry is never added to connections, and B is marked as
        // user-disconnected.
        second.setAnswering(false);
        connect(B);
        assertEquals(List.of("connecting " + B, "failed " + B + " 1010"), events);
        assertFalse(devices.connections.containsKey(B));
        assertTrue(devices.isUserDisconnected(B));
    }

    @Test
    public void disconnectReleasesTheSensor() {
        connect(A);
        List<Integer> codes = new ArrayList<>();
        // Subscribed before the disconnect, so the disconnect's record is caught; exactly one
        // record with code 3 is expected.
        devices.eventBus.subscribe(record -> codes.add(record.code));
        devices.disconnect(A);
        ShadowLooper.idleMainLooper();
        assertEquals("disconnected " + A, events.get(events.size() - 1));
        assertEquals(List.of(3), codes);
        assertFalse(devices.isConnected(A));
        // Once A is released, a command to it returns null rather than a reply.
        assertNull(devices.sendCommand(A, "CMA:G-DATA", 1000));
    }
}
