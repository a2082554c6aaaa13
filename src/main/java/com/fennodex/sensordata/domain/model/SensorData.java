/*
 * Holds one sensor reading as a mutable object: the numeric value with its sensor id and time,
 * plus an optional device serial, raw bytes, unit, raw text and a flag for a device-side button
 * press. Overloaded constructors set growing subsets of the fields, and the rest are filled
 * through setters. Only the constructors without a timestamp stamp the current time; the others
 * take the caller's timestamp as given.
 */
package com.fennodex.sensordata.domain.model;

/**
 * Sensor data entity.
 *
 * Represents a single sensor reading with metadata.
 */
public class SensorData {
    private String sensorId;
    private double value;
    private long timestamp;
    /**
     * Set only through setDeviceSn; no constructor takes it, so it is null until then.
     */
    private String deviceSn;  // Device SN
    private byte[] rawBytes;
    /**
     * False unless set by the five-argument constructor or by setDeviceTriggeredManual.
     */
    private boolean deviceTriggeredManual;  // Whether device-side button was pressed
    private String measurementUnit;  // Measurement unit (degree, mm, etc.)
    private String rawValue;  // Original string value from device

    /**
     * Default constructor; sets the timestamp to the current time.
     */
    public SensorData() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Constructor with sensor ID and value.
     *
     * @param sensorId Sensor identifier
     * @param value Measured sensor value
     */
    public SensorData(String sensorId, double value) {
        // Like the default constructor, this uses System.currentTimeMillis, wall-clock
        // milliseconds since the epoch, which can jump if the device clock is changed.
        this.sensorId = sensorId;
        this.value = value;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Constructor with sensor ID, value, and timestamp.
     *
     * @param sensorId Sensor identifier
     * @param value Measured sensor value
     * @param timestamp Measurement timestamp in milliseconds
     */
    public SensorData(String sensorId, double value, long timestamp) {
        // The timestamp is taken as given with no check, so zero or a negative value is kept as it
        // is.
        this.sensorId = sensorId;
        this.value = value;
        this.timestamp = timestamp;
    }

    /**
     * Constructor with sensor ID, value, timestamp and raw bytes.
     *
     * @param sensorId Sensor identifier
     * @param value Measured sensor value
     * @param timestamp Measurement timestamp in milliseconds
     * @param rawBytes Original sensor bytes
     */
    public SensorData(String sensorId, double value, long timestamp, byte[] rawBytes) {
        this.sensorId = sensorId;
        this.value = value;
        this.timestamp = timestamp;
        // The array is stored by reference, not copied, so later writes to the caller's array show
        // up in this reading.
        this.rawBytes = rawBytes;
    }

    /**
     * Constructor with sensor ID, value, timestamp, raw bytes and deviceTriggeredManual.
     *
     * @param sensorId Sensor identifier
     * @param value Measured sensor value
     * @param timestamp Measurement timestamp in milliseconds
     * @param rawBytes Original sensor bytes
     * @param deviceTriggeredManual Whether device-side button was pressed
     */
    public SensorData(String sensorId, double value, long timestamp, byte[] rawBytes, boolean deviceTriggeredManual) {
        this.sensorId = sensorId;
        this.value = value;
        this.timestamp = timestamp;
        this.rawBytes = rawBytes;
        this.deviceTriggeredManual = deviceTriggeredManual;
    }

    public String getSensorId() {
        return sensorId;
    }

    public double getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the held array itself, so callers that modify it change this object's raw data. It
     * is null when no raw bytes were supplied.
     */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    public boolean isDeviceTriggeredManual() {
        return deviceTriggeredManual;
    }

    public void setDeviceTriggeredManual(boolean deviceTriggeredManual) {
        this.deviceTriggeredManual = deviceTriggeredManual;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public String getRawValue() {
        return rawValue;
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        // deviceSn, rawBytes and rawValue are left out, so two readings that differ only in those
        // fields print the same.
        return "SensorData{" +
                "sensorId='" + sensorId + '\'' +
                ", value=" + value +
                ", timestamp=" + timestamp +
                ", deviceTriggeredManual=" + deviceTriggeredManual +
                ", measurementUnit='" + measurementUnit + '\'' +
                '}';
    }
}
