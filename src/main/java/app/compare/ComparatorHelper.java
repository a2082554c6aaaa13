/*
 * Orders the data points of one sensor's export sheet: oldest first, by sequence number. The
 * database hands them out newest first.
 */
package app.compare;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import java.util.Comparator;

public final class ComparatorHelper implements Comparator<DataPoint> {
    public final int kind;

    public ComparatorHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(DataPoint a, DataPoint b) {
        return Integer.compare(a.getSequenceNumber(), b.getSequenceNumber());
    }
}
