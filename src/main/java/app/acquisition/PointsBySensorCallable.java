/*
 * Reads the data_points rows that belong to one sensor id, either as a full list of DataPoint
 * objects (kind 0) or as a row count (any other kind). Both branches reach the DataPointDao
 * through the shared DaoHolder and bind the same sensorId to the single placeholder. Each then
 * runs its query and closes the cursor and releases the query in finally. Kind and sensorId are
 * fixed at construction, so one instance always performs the same lookup.
 */
package app.acquisition;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import app.data.dao.DataPointDao;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PointsBySensorCallable implements Callable {
    // 0: list data points of the sensor, otherwise: count them
    public final int kind;
    public final DaoHolder daoHolder;
    public final String sensorId;

    public PointsBySensorCallable(DaoHolder daoHolder, String str, int i) {
        this.kind = i;
        this.daoHolder = daoHolder;
        this.sensorId = str;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        boolean inTolerance;
        // The count branch starts from this 0 and returns it when the cursor has no first row.
        int i = 0;
        String str = this.sensorId;
        DaoHolder daoHolder = this.daoHolder;
        switch (this.kind) {
            case 0:
                DataPointDao dataPointDao = daoHolder.dao;
                dataPointDao.getClass();
                // The query has one ? placeholder, so the argument count is 1. Rows come back
                // newest timestamp first, so timestamps 5, 9 and 7 are returned as 9, 7, 5.
                RoomSQLiteQuery pointsQuery = RoomSQLiteQuery.acquire("SELECT * FROM data_points WHERE sensorId = ? ORDER BY timestamp DESC", 1);
                // A null sensorId is bound as SQL NULL. Since sensorId = NULL is never true in
                // SQL, this returns an empty list rather than the points that have no sensor.
                if (str == null) {
                    pointsQuery.bindNull(1);
                } else {
                    pointsQuery.bindString(1, str);
                }
                RoomDatabase sqliteDatabase = dataPointDao.__db;
                sqliteDatabase.assertNotSuspendingTransaction();
                Cursor query = DBUtil.query(sqliteDatabase, pointsQuery, false, null);
                try {
                    // Indices are resolved by name once, so each row is read by position and the
                    // mapping stays correct whatever column order SELECT * returns.
                    int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "batchId");
                    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "batchSequenceNumber");
                    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "sensorId");
                    int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "sequenceNumber");
                    int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query, "batchTimestamp");
                    int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query, "value");
                    int columnIndex9 = CursorUtil.getColumnIndexOrThrow(query, "standardSize");
                    int columnIndex10 = CursorUtil.getColumnIndexOrThrow(query, "deviation");
                    int columnIndex11 = CursorUtil.getColumnIndexOrThrow(query, "measurementUnit");
                    int columnIndex12 = CursorUtil.getColumnIndexOrThrow(query, "upperBound");
                    int columnIndex13 = CursorUtil.getColumnIndexOrThrow(query, "lowerBound");
                    int columnIndex14 = CursorUtil.getColumnIndexOrThrow(query, "inTolerance");
                    int columnIndex15 = CursorUtil.getColumnIndexOrThrow(query, "mode");
                    int columnIndex16 = CursorUtil.getColumnIndexOrThrow(query, "rawData");
                    int columnIndex17 = CursorUtil.getColumnIndexOrThrow(query, "operator");
                    // Presized from getCount so adding every row does not grow the list.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        DataPoint dataPoint = new DataPoint();
                        // id, batchId, batchSequenceNumber, sequenceNumber, timestamp,
                        // batchTimestamp and value are read without an isNull check. The other
                        // columns map NULL to a Java null.
                        dataPoint.id = query.getLong(columnIndex);
                        dataPoint.batchId = query.getLong(columnIndex2);
                        dataPoint.batchSequenceNumber = query.getInt(columnIndex3);
                        if (query.isNull(columnIndex4)) {
                            dataPoint.sensorId = null;
                        } else {
                            dataPoint.sensorId = query.getString(columnIndex4);
                        }
                        dataPoint.sequenceNumber = query.getInt(columnIndex5);
                        dataPoint.timestamp = query.getLong(columnIndex6);
                        dataPoint.batchTimestamp = query.getLong(columnIndex7);
                        dataPoint.value = query.getDouble(columnIndex8);
                        if (query.isNull(columnIndex9)) {
                            dataPoint.standardSize = null;
                        } else {
                            dataPoint.standardSize = query.getDouble(columnIndex9);
                        }
                        if (query.isNull(columnIndex10)) {
                            dataPoint.deviation = null;
                        } else {
                            dataPoint.deviation = query.getDouble(columnIndex10);
                        }
                        if (query.isNull(columnIndex11)) {
                            dataPoint.measurementUnit = null;
                        } else {
                            dataPoint.measurementUnit = query.getString(columnIndex11);
                        }
                        if (query.isNull(columnIndex12)) {
                            dataPoint.upperBound = null;
                        } else {
                            dataPoint.upperBound = query.getDouble(columnIndex12);
                        }
                        if (query.isNull(columnIndex13)) {
                            dataPoint.lowerBound = null;
                        } else {
                            dataPoint.lowerBound = query.getDouble(columnIndex13);
                        }
                        // inTolerance is stored as an integer; any nonzero value reads as true.
                        if (query.getInt(columnIndex14) != 0) {
                            inTolerance = true;
                        } else {
                            inTolerance = false;
                        }
                        dataPoint.inTolerance = inTolerance;
                        if (query.isNull(columnIndex15)) {
                            dataPoint.mode = null;
                        } else {
                            dataPoint.mode = query.getString(columnIndex15);
                        }
                        if (query.isNull(columnIndex16)) {
                            dataPoint.rawData = null;
                        } else {
                            dataPoint.rawData = query.getString(columnIndex16);
                        }
                        if (query.isNull(columnIndex17)) {
                            dataPoint.operator = null;
                        } else {
                            dataPoint.operator = query.getString(columnIndex17);
                        }
                        arrayList.add(dataPoint);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed before the query is released, and both happen also when
                    // mapping a row throws.
                    query.close();
                    pointsQuery.release();
                }
            default:
                DataPointDao dataPointDao2 = daoHolder.dao;
                dataPointDao2.getClass();
                // The filter is the same as in the list query, so on the same data the count
                // equals the size the list branch would return for this sensorId.
                RoomSQLiteQuery countQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM data_points WHERE sensorId = ?", 1);
                // A null id binds SQL NULL, which makes the count 0.
                if (str == null) {
                    countQuery.bindNull(1);
                } else {
                    countQuery.bindString(1, str);
                }
                RoomDatabase sqliteDatabase2 = dataPointDao2.__db;
                sqliteDatabase2.assertNotSuspendingTransaction();
                Cursor query2 = DBUtil.query(sqliteDatabase2, countQuery, false, null);
                try {
                    // COUNT(*) returns a single row. If moveToFirst fails anyway, the preset 0 is
                    // returned. The result is autoboxed to Integer.
                    if (query2.moveToFirst()) {
                        i = query2.getInt(0);
                    }
                    return i;
                } finally {
                    query2.close();
                    countQuery.release();
                }
        }
    }
}
