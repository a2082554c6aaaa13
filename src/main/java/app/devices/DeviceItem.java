/*
 * Mutable record for one scanned device, keyed by address in the view model's map:
 * DeviceScanHandler creates it and updates rssi, and DeviceAdapter reads it to draw a row.
 */
package app.devices;

import android.bluetooth.BluetoothDevice;

import com.fennodex.sensordata.domain.model.ConnectionState;

public final class DeviceItem {

    /** The underlying BluetoothDevice. */
    public BluetoothDevice device;

    /** The device display name. */
    public String name;

    /** The device MAC address. */
    public String address;

    /** The most recent RSSI value in dBm. */
    public int rssi;

    /** The current connection state. */
    public ConnectionState connectionState;

    /** Text of the last update; empty when there is none. */
    public String lastUpdate;
}
