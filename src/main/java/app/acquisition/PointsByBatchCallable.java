/*
 * Loads every data point of a single batch as a list of DataPoint objects, ordered by sensor id.
 * The batch id is fixed at construction. call() binds it to the query's one placeholder and runs
 * the query on the DataPointDao held by the DaoHolder. It maps each row column by column, and
 * closes the cursor and releases the query in finally.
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

public final class PointsByBatchCallable implements Callable {
    public final DaoHolder daoHolder;
    /**
     * A primitive long, so unlike the list-based batch fetch there is no null case to bind.
     */
    public final long batchId;

    public PointsByBatchCallable(DaoHolder daoHolder, long j) {
        this.daoHolder = daoHolder;
        this.batchId = j;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        boolean inTolerance;
        DataPointDao dataPointDao = this.daoHolder.dao;
        dataPointDao.getClass();
        // The query has one placeholder, so the argument count is 1. Rows of the batch come back
        // sorted by sensorId ascending, so sensors "S2" and "S1" return S1 first.
        RoomSQLiteQuery batchQuery = RoomSQLiteQuery.acquire("SELECT * FROM data_points WHERE batchId = ? ORDER BY sensorId", 1);
        // Index 1 is the only placeholder in the SQL above.
        batchQuery.bindLong(1, this.batchId);
        RoomDatabase sqliteDatabase = dataPointDao.__db;
        sqliteDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(sqliteDatabase, batchQuery, false, null);
        try {
            // Each column's position is resolved by name once, and the loop then reads by index
            // for every row.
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
            // Sized to the row count so the list does not grow while filling.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                DataPoint dataPoint = new DataPoint();
                // id, batchId, batchSequenceNumber, sequenceNumber, timestamp, batchTimestamp and
                // value are read without an isNull check. The nullable text and real columns below
                // turn SQL NULL into a Java null.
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
                // Checked with isNull first so a stored NULL stays null in the DataPoint instead
                // of being read as a number.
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
                // SQLite stores the flag as an integer; a nonzero value reads as true.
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
            // The cursor is closed and the query released even when a row fails to map.
            query.close();
            batchQuery.release();
        }
    }
}
