/*
 * Mutable holder for one measurement row of the history list: its row id, when it was taken, its
 * value and unit, the operator, the deviation from the standard size, the tolerance result, its
 * index and the storage mode.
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
    public String operator;
    public String sensorName;
    public String measurementUnit;
    public double deviation;
    public ToleranceResult toleranceResult;
    public int index;
    public StorageMode storageMode;


}
