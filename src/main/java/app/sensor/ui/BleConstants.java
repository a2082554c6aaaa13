/*
 * The sensor's GATT layout and the default values the app reads. The code names no UUID values, so
 * these are chosen here; the stand-in device under stubs/ advertises and serves the same ones.
 */
package app.sensor.ui;

import java.util.UUID;

public final class BleConstants {
    /** Primary service, also carried in the advertisement so that scans can filter on it. */
    public static final UUID SERVICE_UUID = java.util.UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /** Notifications: every command reply and every frame the sensor pushes. */
    public static final UUID NOTIFY_UUID = java.util.UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = NOTIFY_UUID;
    /** Commands, written without response. */
    public static final UUID WRITE_UUID = java.util.UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** Optional AT channel; its notifications are only logged. */
    public static final UUID AT_UUID = java.util.UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    /** Standard Client Characteristic Configuration descriptor. */
    public static final UUID CCCD_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Standard size of a new sensor: readings are deviations from a zeroed gauge. */
    public static final Double DEFAULT_STANDARD_SIZE = 0.0;
}
