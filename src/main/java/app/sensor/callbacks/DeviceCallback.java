/*
 * Compares the sensor-card list before and after a deviceStates update, for the diff that
 * UiStateObserver runs: the same card is the same sensorKey. The SensorInfo objects are changed
 * in place by the view model, so a card's content always counts as changed and is rebound.
 */
package app.sensor.callbacks;

import java.util.List;

public final class DeviceCallback {
    public final SensorCardAdapter adapter;
    public final Object oldList;
    public final Object newList;

    public DeviceCallback(SensorCardAdapter adapter, List oldList, List newList) {
        this.adapter = adapter;
        this.oldList = oldList;
        this.newList = newList;
    }

    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return ((SensorInfo) ((List) oldList).get(oldPosition)).sensorKey
                .equals(((SensorInfo) ((List) newList).get(newPosition)).sensorKey);
    }

    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return false;
    }
}
