/*
 * Holds the database, one insert helper and one entity helper, six delete statements, and two
 * queries that each return a single maximum. Each max query acquires a SqlQuery, runs it, reads
 * column 0 of the first row, then closes the cursor and releases the query in a finally block.
 * Both return an Integer, which is null when there is nothing to report.
 */
package app.data.dao;

import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.fennodex.sensordata.data.database.AppDatabase;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import util.AtResponseParser;

public final class DataPointDao {
    public final RoomDatabase __db;
    /** The same database under the name the table-change flows are built from. */
    public final RoomDatabase database;
    public final InsertAdapter insertDataPoint;
    public final DeleteUpdateAdapter dataPointAdapter;
    public final DeleteDataPointStatement deleteBySensorId;
    public final DeleteDataPointStatement deleteBatchPoints;
    public final DeleteDataPointStatement deleteInTimeRange;
    public final DeleteDataPointStatement deleteByBatchId;
    public final DeleteDataPointStatement deleteAll;
    public final DeleteDataPointStatement deleteById;

    public final Integer maxBatchSequenceNumber() {
        // The second argument is the number of bind parameters, 0 here because the query has no
        // placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MAX(batchSequenceNumber) FROM data_points", 0);
        RoomDatabase database = this.__db;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // MAX over an empty table still returns one row, holding NULL, so the isNull check
            // gives null instead of a misleading 0.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            return null;
        } finally {
            cursor.close();
            // The query is released only after its cursor is closed, on both the return path and
            // the exception path.
            query.release();
        }
    }

    public final Integer maxSequenceNumberForSensor(String sensorId) {
        // One bind slot is declared for the single sensorId placeholder.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MAX(sequenceNumber) FROM data_points WHERE sensorId = ?", 1);
        if (sensorId == null) {
            // A null sensorId is bound as SQL NULL. sensorId = NULL matches no rows, so the method
            // returns null.
            query.bindNull(1);
        } else {
            // bindString takes the 1-based slot index and then the value.
            query.bindString(1, sensorId);
        }
        RoomDatabase database = this.__db;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            return null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public DataPointDao(AppDatabase database) {
        this.__db = database;
        this.database = database;
        insertDataPoint = new InsertAdapter(this, database, 2);
        dataPointAdapter = new DeleteUpdateAdapter(this, database, 2);
        deleteBySensorId = new DeleteDataPointStatement(database, 0);
        deleteBatchPoints = new DeleteDataPointStatement(database, 1);
        deleteInTimeRange = new DeleteDataPointStatement(database, 2);
        deleteByBatchId = new DeleteDataPointStatement(database, 3);
        deleteAll = new DeleteDataPointStatement(database, 4);
        // Type 5 has no case of its own in DeleteDataPointStatement, so it takes the default,
        // which deletes by id.
        deleteById = new DeleteDataPointStatement(database, 5);
    }
}
