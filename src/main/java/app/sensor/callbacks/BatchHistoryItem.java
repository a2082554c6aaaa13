/*
 * Plain row model for one measurement batch in the history list.
 */
package app.sensor.callbacks;

import java.util.Map;

public final class BatchHistoryItem {

    /**
     * batchId is the key that BatchHistoryAdapter uses for selection.
     */
    public long batchId;
    public long timestamp;
    /** key 为传感器键，value 为对应的 DataPoint */
    public Map operators;
    public int index;

}
