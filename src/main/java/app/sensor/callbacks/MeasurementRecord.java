/*
 * Mutable holder for one measurement: when it was taken and how long after start, its value and
 * unit, the producing sensor, the standard size, the tolerance result, its index and the storage
 * mode.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.domain.model.StorageMode;
import com.fennodex.sensordata.domain.model.ToleranceResult;

public final class MeasurementRecord {

    /** The data point's row id, as HistoryFragment.buildRecordItem writes it; timestamp holds the same. */
    public long id;
    public long timestamp;
    public long elapsedMillis;
    public double value;
    public String sensorId;
    public String sensorName;
    public String measurementUnit;
    public double standardSize;
    public ToleranceResult toleranceResult;
    public int index;
    public StorageMode storageMode;


}
