/*
 * Runs one of two read queries on data_points for a single sensor and maps every returned row to a
 * DataPoint. Both branches acquire a SqlQuery with three arguments, bind the sensor ID and the two
 * integers, and run it through the DAO's database. Each then reads all seventeen columns by index
 * into a list sized to the row count. In both, the cursor is closed and the statement released in
 * finally. The branches differ only in their SQL and in which clause each integer fills.
 */
package app.acquisition;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import app.data.dao.DataPointDao;

import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 按 sensorId 查询数据点：kind 为 0 时查询序号小于给定值的数据，否则按 LIMIT/OFFSET 分页查询
 */
public final class DataPointPageQuery implements Callable {
    /**
     * Only 0 is tested; 1, -1 or any other value all run the LIMIT/OFFSET branch.
     */
    public final int kind;
    public final DaoHolder database;
    public final String sensorId;
    /**
     * In kind 0 this is the exclusive upper bound on sequenceNumber; in the other branch it fills
     * LIMIT.
     */
    public final int position;
    /**
     * In kind 0 this fills LIMIT; in the other branch it fills OFFSET.
     */
    public final int pageSize;

    /**
     * The parameter order (database, sensorId, position, pageSize, kind) differs from the field
     * order, so callers must pass kind last.
     */
    public DataPointPageQuery(DaoHolder database, String sensorId, int position, int pageSize, int kind) {
        this.kind = kind;
        this.database = database;
        this.sensorId = sensorId;
        this.position = position;
        this.pageSize = pageSize;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                // 查询指定 sensorId 中序号小于给定值的最新数据
                DataPointDao _this = this.database.dao;
                // Rows come highest sequence number first. With position 100 and pageSize 20, the
                // result holds up to 20 rows whose sequenceNumber is below 100, such as 99, 98 and
                // 97 if those exist.
                var sql = "SELECT * FROM data_points WHERE sensorId = ? AND sequenceNumber < ? ORDER BY sequenceNumber DESC LIMIT ?";
                // Matches the three ? placeholders in sql.
                int argCount = 3;
                var _statement = RoomSQLiteQuery.acquire(sql, argCount);

                // A null sensorId binds SQL NULL, and since sensorId = NULL is never true in SQL,
                // the query then returns an empty list.
                if (this.sensorId == null) {
                    _statement.bindNull(1);
                } else {
                    _statement.bindString(1, this.sensorId);
                }

                _statement.bindLong(2, this.position);
                // pageSize fills LIMIT; in SQLite a negative LIMIT removes the cap, so -1 would
                // return every matching row.
                _statement.bindLong(3, this.pageSize);
                _this.__db.assertNotSuspendingTransaction();
                // The query runs only after all three arguments are bound. The statement is
                // released in the finally below, once the cursor has been read.
                Cursor _cursor = DBUtil.query(_this.__db, _statement, false, null);
                try {
                    // Each column index is looked up once, before the loop, so rows are read by
                    // index rather than by name; these names must match the data_points columns.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfBatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "batchId");
                    int _cursorIndexOfBatchSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "batchSequenceNumber");
                    int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
                    int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNumber");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfBatchTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "batchTimestamp");
                    int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    int _cursorIndexOfStandardSize = CursorUtil.getColumnIndexOrThrow(_cursor, "standardSize");
                    int _cursorIndexOfDeviation = CursorUtil.getColumnIndexOrThrow(_cursor, "deviation");
                    int _cursorIndexOfMeasurementUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementUnit");
                    int _cursorIndexOfUpperBound = CursorUtil.getColumnIndexOrThrow(_cursor, "upperBound");
                    int _cursorIndexOfLowerBound = CursorUtil.getColumnIndexOrThrow(_cursor, "lowerBound");
                    int _cursorIndexOfInTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "inTolerance");
                    int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
                    int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
                    int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
                    // Sized to the row count so the list does not grow while rows are added; an
                    // empty result gives an empty list, never null.
                    var _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        DataPoint dataPoint = new DataPoint();
                        dataPoint.id = _cursor.getLong(_cursorIndexOfId);
                        // id, batchId, batchSequenceNumber, sequenceNumber, timestamp,
                        // batchTimestamp and value are read without an isNull check.
                        dataPoint.batchId = _cursor.getLong(_cursorIndexOfBatchId);
                        dataPoint.batchSequenceNumber = _cursor.getInt(_cursorIndexOfBatchSequenceNumber);
                        // Nullable columns are checked first so that SQL NULL is stored as a Java
                        // null.
                        if (_cursor.isNull(_cursorIndexOfSensorId)) {
                            dataPoint.sensorId = null;
                        } else {
                            dataPoint.sensorId = _cursor.getString(_cursorIndexOfSensorId);
                        }

                        dataPoint.sequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
                        dataPoint.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        dataPoint.batchTimestamp = _cursor.getLong(_cursorIndexOfBatchTimestamp);
                        dataPoint.value = _cursor.getDouble(_cursorIndexOfValue);
                        if (_cursor.isNull(_cursorIndexOfStandardSize)) {
                            dataPoint.standardSize = null;
                        } else {
                            // These fields accept null, so a missing measurement stays
                            // distinguishable from 0.0.
                            dataPoint.standardSize = _cursor.getDouble(_cursorIndexOfStandardSize);
                        }

                        if (_cursor.isNull(_cursorIndexOfDeviation)) {
                            dataPoint.deviation = null;
                        } else {
                            dataPoint.deviation = _cursor.getDouble(_cursorIndexOfDeviation);
                        }

                        if (_cursor.isNull(_cursorIndexOfMeasurementUnit)) {
                            dataPoint.measurementUnit = null;
                        } else {
                            dataPoint.measurementUnit = _cursor.getString(_cursorIndexOfMeasurementUnit);
                        }

                        if (_cursor.isNull(_cursorIndexOfUpperBound)) {
                            dataPoint.upperBound = null;
                        } else {
                            dataPoint.upperBound = _cursor.getDouble(_cursorIndexOfUpperBound);
                        }

                        if (_cursor.isNull(_cursorIndexOfLowerBound)) {
                            dataPoint.lowerBound = null;
                        } else {
                            dataPoint.lowerBound = _cursor.getDouble(_cursorIndexOfLowerBound);
                        }

                        // Stored as an integer: 0 gives false and any other value, such as 1 or 2,
                        // gives true.
                        boolean _tmpInTolerance = _cursor.getInt(_cursorIndexOfInTolerance) != 0;
                        dataPoint.inTolerance = _tmpInTolerance;
                        if (_cursor.isNull(_cursorIndexOfMode)) {
                            dataPoint.mode = null;
                        } else {
                            dataPoint.mode = _cursor.getString(_cursorIndexOfMode);
                        }

                        if (_cursor.isNull(_cursorIndexOfRawData)) {
                            dataPoint.rawData = null;
                        } else {
                            dataPoint.rawData = _cursor.getString(_cursorIndexOfRawData);
                        }

                        if (_cursor.isNull(_cursorIndexOfOperator)) {
                            dataPoint.operator = null;
                        } else {
                            dataPoint.operator = _cursor.getString(_cursorIndexOfOperator);
                        }

                        _result.add(dataPoint);
                    }

                    // Returned from inside try, so the finally block below still closes the cursor
                    // and releases the statement first.
                    return _result;
                } finally {
                    // The cursor is closed before the statement is released, both on success and
                    // on any exception from the loop.
                    _cursor.close();
                    _statement.release();
                }
            }

            // This branch shares the row mapping above; only its SQL and the roles of its
            // arguments differ.
            default:
                // 按 LIMIT/OFFSET 分页查询指定 sensorId 的数据
                DataPointDao dataPointDao = this.database.dao;
                // position fills LIMIT and pageSize fills OFFSET. So position 20 with pageSize 40
                // skips the 40 highest sequence numbers and returns up to the next 20.
                String sql = "SELECT * FROM data_points WHERE sensorId = ? ORDER BY sequenceNumber DESC LIMIT ? OFFSET ?";
                // Three placeholders here as well: sensorId, the LIMIT value and the OFFSET value.
                var _statement = RoomSQLiteQuery.acquire(sql, 3);

                if (this.sensorId == null) {
                    // As in kind 0, a null sensorId matches no row, which gives an empty list.
                    _statement.bindNull(1);
                } else {
                    _statement.bindString(1, this.sensorId);
                }

                _statement.bindLong(2, this.position);
                // An OFFSET at or beyond the number of matching rows gives an empty list rather
                // than an error.
                _statement.bindLong(3, this.pageSize);
                dataPointDao.__db.assertNotSuspendingTransaction();
                // Unlike kind 0, this query has no bound on sequenceNumber, so paging relies only
                // on the row offset.
                Cursor cursor = DBUtil.query(dataPointDao.__db, _statement, false, null);
                try {
                    // Uses the same seventeen column names as kind 0; a rename in data_points must
                    // be made in both branches and in RecentDataPointsQuery.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int batchIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
                    int batchSequenceNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchSequenceNumber");
                    int sensorIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
                    int sequenceNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sequenceNumber");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int batchTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchTimestamp");
                    int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
                    int standardSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "standardSize");
                    int deviationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviation");
                    int measurementUnitIndex = CursorUtil.getColumnIndexOrThrow(cursor, "measurementUnit");
                    int upperBoundIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upperBound");
                    int lowerBoundIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lowerBound");
                    int inToleranceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inTolerance");
                    int modeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
                    int rawDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rawData");
                    int operatorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "operator");

                    // Typed as a list of DataPoint, while kind 0 builds a raw ArrayList; call()
                    // returns Object either way.
                    var dataPoints = new ArrayList<DataPoint>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The variable named id holds the whole row's DataPoint, not just its ID.
                        DataPoint id = new DataPoint();
                        id.id = cursor.getLong(idIndex);
                        id.batchId = cursor.getLong(batchIdIndex);
                        id.batchSequenceNumber = cursor.getInt(batchSequenceNumberIndex);

                        if (cursor.isNull(sensorIdIndex)) {
                            id.sensorId = null;
                        } else {
                            id.sensorId = cursor.getString(sensorIdIndex);
                        }
                        id.sequenceNumber = cursor.getInt(sequenceNumberIndex);
                        id.timestamp = cursor.getLong(timestampIndex);
                        id.batchTimestamp = cursor.getLong(batchTimestampIndex);
                        id.value = cursor.getDouble(valueIndex);
                        if (cursor.isNull(standardSizeIndex)) {
                            id.standardSize = null;
                        } else {
                            id.standardSize = cursor.getDouble(standardSizeIndex);
                        }
                        if (cursor.isNull(deviationIndex)) {
                            id.deviation = null;
                        } else {
                            id.deviation = cursor.getDouble(deviationIndex);
                        }
                        if (cursor.isNull(measurementUnitIndex)) {
                            id.measurementUnit = null;
                        } else {
                            id.measurementUnit = cursor.getString(measurementUnitIndex);
                        }
                        if (cursor.isNull(upperBoundIndex)) {
                            id.upperBound = null;
                        } else {
                            id.upperBound = cursor.getDouble(upperBoundIndex);
                        }
                        if (cursor.isNull(lowerBoundIndex)) {
                            id.lowerBound = null;
                        } else {
                            id.lowerBound = cursor.getDouble(lowerBoundIndex);
                        }
                        // Same integer-to-boolean rule as kind 0: only 0 reads as false.
                        id.inTolerance = cursor.getInt(inToleranceIndex) != 0;
                        if (cursor.isNull(modeIndex)) {
                            id.mode = null;
                        } else {
                            id.mode = cursor.getString(modeIndex);
                        }
                        if (cursor.isNull(rawDataIndex)) {
                            id.rawData = null;
                        } else {
                            id.rawData = cursor.getString(rawDataIndex);
                        }
                        if (cursor.isNull(operatorIndex)) {
                            id.operator = null;
                        } else {
                            id.operator = cursor.getString(operatorIndex);
                        }

                        dataPoints.add(id);
                    }

                    // An empty list when no row matches, never null.
                    return dataPoints;
                } finally {
                    // Runs on both return and exception, so no cursor is left open by this branch.
                    cursor.close();
                    _statement.release();
                }
        }
    }
}
