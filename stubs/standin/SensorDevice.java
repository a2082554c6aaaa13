/*
 * Stand-in for one of the app's BLE sensors, for runs under Robolectric 4.18.1's Bluetooth shadows.
 * It is a plain stand-in for the hardware, not a rebuild of it. Once advertised it is found by
 * scans filtering on BleConstants.SERVICE_UUID, accepts GATT connections (service, write, notify
 * and AT characteristics with their CCCDs) and answers what the app writes, computed from its
 * state: CMA:G-DATA with a DT frame in parser.AtResponseParser's format carrying its serial number
 * and current reading, CMA:CLR by zeroing the reading and answering "CM:", anything else with
 * "ERROR". pushReading() sends an unsolicited DT frame, as the sensor's own trigger button does.
 * Whoever uses it sets the serial number and the readings (millimetres); setAnswering(false)
 * makes it stay silent, as a sensor held by another phone does.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.sensor.ui.BleConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class SensorDevice {
    public final String address;
    public final String serialNumber;
    private volatile double reading;
    private volatile double zero;
    private volatile boolean answering = true;
    private volatile Link link;

    public SensorDevice(String address, String serialNumber) {
        this.address = address;
        this.serialNumber = serialNumber;
    }

    /** Sets the raw position the sensor measures, in millimetres. */
    public void setReading(double millimetres) {
        reading = millimetres;
    }

    /** The value the sensor reports: the raw position less the position it was zeroed at. */
    public double currentReading() {
        return reading - zero;
    }

    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /**
     * Puts the sensor in range of the adapter (Bluetooth must be on): later scans report it with
     * the given RSSI, and connections to its address reach it.
     */
    public void advertise(BluetoothAdapter adapter, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // Advertising data: flags, then the complete list of 128-bit service UUIDs (little endian).
        UUID service = BleConstants.SERVICE_UUID;
        ByteBuffer ad = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        ad.put(new byte[] {2, 0x01, 0x06, 17, 0x07});
        ad.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        ScanRecord record = ScanRecord.parseFromBytes(ad.array());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** Sends a reading taken with the sensor's trigger button, unasked, on the current link. */
    public void pushReading() {
        Link current = link;
        if (current != null) current.send(frame(true));
    }

    private String frame(boolean manual) {
        return "DT," + serialNumber + "," + String.format(Locale.US, "%.3f", currentReading()) + "," + (manual ? 1 : 0) + "\r\n";
    }

    private String answer(String command) {
        switch (command) {
            case "CMA:G-DATA":
                return frame(false);
            case "CMA:CLR":
                zero = reading;
                return "CM:\r\n";
            default:
                return "ERROR\r\n";
        }
    }

    /** Serves a new connection: the GATT table, and the link that reports and answers on it. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BleConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = notifying(BleConstants.NOTIFY_UUID);
        BluetoothGattCharacteristic at = notifying(BleConstants.AT_UUID);
        service.addCharacteristic(notify);
        service.addCharacteristic(at);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(at);
        Link next = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(next);
        link = next;
        // The link comes up once connectGatt has returned, as a real one does.
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BleConstants.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** One connection: passes the shadow's events to the app's callback and answers its writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        void send(String text) {
            if (shadowOf(gatt).isClosed()) return;
            notify.setValue(text.getBytes(StandardCharsets.US_ASCII));
            app.onCharacteristicChanged(gatt, notify);
        }

        /** Link changes reach the app later on the main thread, as a real stack delivers them. */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The system lists a connected GATT link, so the app's stale-connection cleanup keeps it.
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class))
                        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, g.getDevice());
            }
            new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            if (answering && characteristic.getUuid().equals(BleConstants.WRITE_UUID)) {
                send(answer(new String(characteristic.getValue(), StandardCharsets.US_ASCII).trim()));
            }
        }
    }
}
