/*
 * Turns the rows of a bound query into entity objects when run as a Callable. call switches on
 * type: type 0 builds at most one DataPoint from the first row, and every other type goes to
 * queryList, which switches on type again for a DataPoint list or a Sensor list. Each branch
 * resolves all column indexes once, copies each row field by field, and closes its cursor in a
 * finally block. The SqlQuery is released only in finalize, so it stays acquired until the task is
 * collected.
 */
package app.data.dao;

import androidx.room.util.CursorUtil;
import android.database.Cursor;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs a query against a DAO: type 0 loads a single data point, type 1 all matching
 * data points, any other type all matching sensors.
 */
public final class QueryTask implements Callable {
    /**
     * Bound query that every call reuses. Nothing here releases it after running, only finalize
     * does, so calling the task more than once reuses the same bindings.
     */
    public final RoomSQLiteQuery args;
    /**
     * Picks both the row shape and the class that dao is cast to: types 0 and 1 cast to
     * DataPointDao, others to SensorDao, so a mismatched dao fails with ClassCastException at run
     * time.
     */
    public final int type;
    public final Object dao;

    public QueryTask(Object dao, RoomSQLiteQuery query, int type) {
        this.type = type;
        this.dao = dao;
        this.args = query;
    }

    /**
     * Type 0 has no case in this switch and would take the sensor branch; call handles type 0
     * itself and only sends other types here.
     */
    public final ArrayList queryList() {
        int type = this.type;
        RoomSQLiteQuery query = this.args;
        Object dao = this.dao;
        switch (type) {
            case 1:
                // The cursor is opened before the try, so a failing query throws without reaching
                // the finally block.
                Cursor cursor = DBUtil.query(((DataPointDao) dao).__db, query, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop, so each row
                    // reads by index and the query's column order doesn't matter.
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int batchIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
                    int batchSequenceNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "batchSequenceNumber");
                    int sensorIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
                    int sequenceNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sequenceNumber");
                    int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int batchTimestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "batchTimestamp");
                    int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "value");
                    int standardSizeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "standardSize");
                    int deviationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "deviation");
                    int measurementUnitColumn = CursorUtil.getColumnIndexOrThrow(cursor, "measurementUnit");
                    int upperBoundColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upperBound");
                    int lowerBoundColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lowerBound");
                    int inToleranceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "inTolerance");
                    int modeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
                    int rawDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rawData");
                    int operatorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "operator");
                    // The list is sized to the row count up front, so adding every row needs no
                    // regrowth.
                    ArrayList dataPoints = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        DataPoint dataPoint = new DataPoint();
                        // id, batchId and batchSequenceNumber are read with no null check, and a
                        // SQL NULL in those columns would come back as 0.
                        dataPoint.id = cursor.getLong(idColumn);
                        dataPoint.batchId = cursor.getLong(batchIdColumn);
                        dataPoint.batchSequenceNumber = cursor.getInt(batchSequenceNumberColumn);
                        // Text columns are checked with isNull so a SQL NULL is stored as a Java
                        // null explicitly.
                        if (cursor.isNull(sensorIdColumn)) {
                            dataPoint.sensorId = null;
                        } else {
                            dataPoint.sensorId = cursor.getString(sensorIdColumn);
                        }
                        dataPoint.sequenceNumber = cursor.getInt(sequenceNumberColumn);
                        dataPoint.timestamp = cursor.getLong(timestampColumn);
                        dataPoint.batchTimestamp = cursor.getLong(batchTimestampColumn);
                        dataPoint.value = cursor.getDouble(valueColumn);
                        // Nullable numeric columns go through isNull because getDouble returns 0.0
                        // for NULL; this keeps a missing standardSize as null instead of a real
                        // 0.0 reading.
                        if (cursor.isNull(standardSizeColumn)) {
                            dataPoint.standardSize = null;
                        } else {
                            dataPoint.standardSize = Double.valueOf(cursor.getDouble(standardSizeColumn));
                        }
                        if (cursor.isNull(deviationColumn)) {
                            dataPoint.deviation = null;
                        } else {
                            dataPoint.deviation = Double.valueOf(cursor.getDouble(deviationColumn));
                        }
                        if (cursor.isNull(measurementUnitColumn)) {
                            dataPoint.measurementUnit = null;
                        } else {
                            dataPoint.measurementUnit = cursor.getString(measurementUnitColumn);
                        }
                        if (cursor.isNull(upperBoundColumn)) {
                            dataPoint.upperBound = null;
                        } else {
                            dataPoint.upperBound = Double.valueOf(cursor.getDouble(upperBoundColumn));
                        }
                        if (cursor.isNull(lowerBoundColumn)) {
                            dataPoint.lowerBound = null;
                        } else {
                            dataPoint.lowerBound = Double.valueOf(cursor.getDouble(lowerBoundColumn));
                        }
                        // inTolerance is stored as an integer: 0 gives false, and any other value,
                        // such as 1 or 2, gives true.
                        dataPoint.inTolerance = cursor.getInt(inToleranceColumn) != 0;
                        if (cursor.isNull(modeColumn)) {
                            dataPoint.mode = null;
                        } else {
                            dataPoint.mode = cursor.getString(modeColumn);
                        }
                        if (cursor.isNull(rawDataColumn)) {
                            dataPoint.rawData = null;
                        } else {
                            dataPoint.rawData = cursor.getString(rawDataColumn);
                        }
                        if (cursor.isNull(operatorColumn)) {
                            dataPoint.operator = null;
                        } else {
                            dataPoint.operator = cursor.getString(operatorColumn);
                        }
                        dataPoints.add(dataPoint);
                    }
                    // With no rows this returns an empty list, not null. The finally block closes
                    // the cursor on return and on exception alike.
                    return dataPoints;
                } finally {
                    cursor.close();
                }
            default:
                // Every type other than 1 lands here, which is why this branch casts dao to
                // SensorDao.
                Cursor sensorCursor = DBUtil.query(((SensorDao) dao).database, query, false, null);
                try {
                    int sensorIdColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "sensorId");
                    int nameColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "name");
                    int workpieceNameColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "workpieceName");
                    int standardSizeColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "standardSize");
                    int measurementUnitColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "measurementUnit");
                    int operatorColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "operator");
                    int colorColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "color");
                    int upperBoundColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "upperBound");
                    int lowerBoundColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "lowerBound");
                    int macAddressColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "macAddress");
                    int isConnectedColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "isConnected");
                    int lastConnectedTimeColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "lastConnectedTime");
                    int rssiColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "rssi");
                    int createdTimeColumn = CursorUtil.getColumnIndexOrThrow(sensorCursor, "createdTime");
                    // Sized to the row count, like the data point list.
                    ArrayList sensors = new ArrayList(sensorCursor.getCount());
                    while (sensorCursor.moveToNext()) {
                        Sensor sensor = new Sensor();
                        // sensorId and the other text columns keep SQL NULL as a Java null rather
                        // than an empty string.
                        if (sensorCursor.isNull(sensorIdColumn)) {
                            sensor.sensorId = null;
                        } else {
                            sensor.sensorId = sensorCursor.getString(sensorIdColumn);
                        }
                        if (sensorCursor.isNull(nameColumn)) {
                            sensor.name = null;
                        } else {
                            sensor.name = sensorCursor.getString(nameColumn);
                        }
                        if (sensorCursor.isNull(workpieceNameColumn)) {
                            sensor.workpieceName = null;
                        } else {
                            sensor.workpieceName = sensorCursor.getString(workpieceNameColumn);
                        }
                        // The Double bounds and standardSize use isNull so that an unset limit
                        // stays null instead of becoming 0.0.
                        if (sensorCursor.isNull(standardSizeColumn)) {
                            sensor.standardSize = null;
                        } else {
                            sensor.standardSize = Double.valueOf(sensorCursor.getDouble(standardSizeColumn));
                        }
                        if (sensorCursor.isNull(measurementUnitColumn)) {
                            sensor.measurementUnit = null;
                        } else {
                            sensor.measurementUnit = sensorCursor.getString(measurementUnitColumn);
                        }
                        if (sensorCursor.isNull(operatorColumn)) {
                            sensor.operator = null;
                        } else {
                            sensor.operator = sensorCursor.getString(operatorColumn);
                        }
                        if (sensorCursor.isNull(colorColumn)) {
                            sensor.color = null;
                        } else {
                            sensor.color = sensorCursor.getString(colorColumn);
                        }
                        if (sensorCursor.isNull(upperBoundColumn)) {
                            sensor.upperBound = null;
                        } else {
                            sensor.upperBound = Double.valueOf(sensorCursor.getDouble(upperBoundColumn));
                        }
                        if (sensorCursor.isNull(lowerBoundColumn)) {
                            sensor.lowerBound = null;
                        } else {
                            sensor.lowerBound = Double.valueOf(sensorCursor.getDouble(lowerBoundColumn));
                        }
                        if (sensorCursor.isNull(macAddressColumn)) {
                            sensor.macAddress = null;
                        } else {
                            sensor.macAddress = sensorCursor.getString(macAddressColumn);
                        }
                        // Any non-zero stored value means connected, and 0 means not connected.
                        sensor.isConnected = sensorCursor.getInt(isConnectedColumn) != 0;
                        // lastConnectedTime, rssi and createdTime are primitives with no null
                        // check, so a NULL in those columns is read as 0.
                        sensor.lastConnectedTime = sensorCursor.getLong(lastConnectedTimeColumn);
                        sensor.rssi = sensorCursor.getInt(rssiColumn);
                        sensor.createdTime = sensorCursor.getLong(createdTimeColumn);
                        sensors.add(sensor);
                    }
                    // An empty result gives an empty list, and sensorCursor is closed in finally
                    // either way.
                    return sensors;
                } finally {
                    sensorCursor.close();
                }
        }
    }

    @Override
    public final Object call() {
        int type = this.type;
        RoomSQLiteQuery query = this.args;
        Object dao = this.dao;
        switch (type) {
            case 0:
                // Same column mapping as the list branch in queryList, but it reads only one row.
                Cursor cursor = DBUtil.query(((DataPointDao) dao).__db, query, false, null);
                try {
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int batchIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
                    int batchSequenceNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "batchSequenceNumber");
                    int sensorIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
                    int sequenceNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sequenceNumber");
                    int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int batchTimestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "batchTimestamp");
                    int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "value");
                    int standardSizeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "standardSize");
                    int deviationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "deviation");
                    int measurementUnitColumn = CursorUtil.getColumnIndexOrThrow(cursor, "measurementUnit");
                    int upperBoundColumn = CursorUtil.getColumnIndexOrThrow(cursor, "upperBound");
                    int lowerBoundColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lowerBound");
                    int inToleranceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "inTolerance");
                    int modeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
                    int rawDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rawData");
                    int operatorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "operator");
                    // Stays null when the query yields no row, and that null is what call returns.
                    DataPoint dataPoint = null;
                    // Only the first row is used, and any further rows the query matches are
                    // ignored.
                    if (cursor.moveToFirst()) {
                        DataPoint found = new DataPoint();
                        found.id = cursor.getLong(idColumn);
                        found.batchId = cursor.getLong(batchIdColumn);
                        found.batchSequenceNumber = cursor.getInt(batchSequenceNumberColumn);
                        if (cursor.isNull(sensorIdColumn)) {
                            found.sensorId = null;
                        } else {
                            found.sensorId = cursor.getString(sensorIdColumn);
                        }
                        found.sequenceNumber = cursor.getInt(sequenceNumberColumn);
                        found.timestamp = cursor.getLong(timestampColumn);
                        found.batchTimestamp = cursor.getLong(batchTimestampColumn);
                        found.value = cursor.getDouble(valueColumn);
                        if (cursor.isNull(standardSizeColumn)) {
                            found.standardSize = null;
                        } else {
                            found.standardSize = Double.valueOf(cursor.getDouble(standardSizeColumn));
                        }
                        if (cursor.isNull(deviationColumn)) {
                            found.deviation = null;
                        } else {
                            found.deviation = Double.valueOf(cursor.getDouble(deviationColumn));
                        }
                        if (cursor.isNull(measurementUnitColumn)) {
                            found.measurementUnit = null;
                        } else {
                            found.measurementUnit = cursor.getString(measurementUnitColumn);
                        }
                        if (cursor.isNull(upperBoundColumn)) {
                            found.upperBound = null;
                        } else {
                            found.upperBound = Double.valueOf(cursor.getDouble(upperBoundColumn));
                        }
                        if (cursor.isNull(lowerBoundColumn)) {
                            found.lowerBound = null;
                        } else {
                            found.lowerBound = Double.valueOf(cursor.getDouble(lowerBoundColumn));
                        }
                        found.inTolerance = cursor.getInt(inToleranceColumn) != 0;
                        if (cursor.isNull(modeColumn)) {
                            found.mode = null;
                        } else {
                            found.mode = cursor.getString(modeColumn);
                        }
                        if (cursor.isNull(rawDataColumn)) {
                            found.rawData = null;
                        } else {
                            found.rawData = cursor.getString(rawDataColumn);
                        }
                        if (cursor.isNull(operatorColumn)) {
                            found.operator = null;
                        } else {
                            found.operator = cursor.getString(operatorColumn);
                        }
                        // found is assigned to the result only after every field is set, so a
                        // failure partway through never returns a half-filled object.
                        dataPoint = found;
                    }
                    return dataPoint;
                } finally {
                    // Closes the cursor whether the row was found, missing or failed to read.
                    cursor.close();
                }
            case 1:
                // Types 1 and default both delegate, and queryList tells them apart by switching
                // on type again.
                return queryList();
            default:
                return queryList();
        }
    }

    @Override
    public final void finalize() {
        int type = this.type;
        switch (type) {
            case 0:
                this.args.release();
                return;
            case 1:
                this.args.release();
                return;
            default:
                this.args.release();
                return;
        }
    }
}
