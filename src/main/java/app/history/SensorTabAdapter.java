/*
 * The tab row of the history tab: HistoryAdapter in its tab mode, with the names HistoryFragment
 * and HistoryCallback give its setters.
 */
package app.history;

import app.sensor.callbacks.StringCallback;

import java.util.List;

public final class SensorTabAdapter extends HistoryAdapter {
    public SensorTabAdapter(StringCallback listener) {
        super(listener);
    }

    public void setSensorIds(List sensorIds) {
        setItems(sensorIds);
    }

    public void setSelectedSensor(String sensorId) {
        setSelected(sensorId);
    }
}
