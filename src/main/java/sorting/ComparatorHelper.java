/*
 * Orders the realtime tab's sensor cards by their key (the device address), so the same set of
 * sensors is always shown in the same order.
 */
package sorting;

import app.sensor.callbacks.SensorInfo;

import java.util.Comparator;

public final class ComparatorHelper implements Comparator<SensorInfo> {
    public final int kind;

    public ComparatorHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SensorInfo a, SensorInfo b) {
        return a.sensorKey.compareTo(b.sensorKey);
    }
}
