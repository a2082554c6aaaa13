/*
 * Runs one of three database jobs, chosen by kind, against a dao passed in as a plain Object. It
 * can count every row of data_points, delete every row of data_points inside a transaction, or
 * read every row of sensors into Sensor objects. The constructor fixes both kind and dao. call()
 * casts dao to DataPointDao for kinds 0 and 1 and to SensorDao for any other value, so the two
 * must agree or the cast throws ClassCastException. Each branch obtains a query or statement, uses
 * it, and hands it back in a finally block.
 */
package app.acquisition;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import app.data.dao.DataPointDao;
import app.data.dao.SensorDao;

import com.fennodex.sensordata.data.database.entity.Sensor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;

import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SensorQueryCallable implements Callable {
    // 0: count data points, 1: delete all data points, otherwise: list all sensors
    public final int kind;
    /**
     * Typed as Object because it holds a DataPointDao or a SensorDao depending on kind; nothing
     * checks the pairing until call() casts it.
     */
    public final Object dao;

    public SensorQueryCallable(int i, Object obj) {
        this.kind = i;
        this.dao = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        boolean connected;
        switch (this.kind) {
            case 0:
                DataPointDao dataPointDao = (DataPointDao) this.dao;
                dataPointDao.getClass();
                // The query has no ? placeholders, hence the argument count of 0.
                RoomSQLiteQuery countQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM data_points", 0);
                RoomDatabase sqliteDatabase = dataPointDao.__db;
                sqliteDatabase.assertNotSuspendingTransaction();
                Cursor query = DBUtil.query(sqliteDatabase, countQuery, false, null);
                try {
                    // COUNT(*) yields one row, so moveToFirst is expected to succeed, and the 0
                    // below covers only a cursor with no row. The int is autoboxed to Integer
                    // because call() returns Object.
                    if (query.moveToFirst()) {
                        return query.getInt(0);
                    }
                    return 0;
                } finally {
                    query.close();
                    countQuery.release();
                }
            case 1:
                DataPointDao dataPointDao2 = (DataPointDao) this.dao;
                RoomDatabase sqliteDatabase2 = dataPointDao2.__db;
                sqliteDatabase2.assertNotSuspendingTransaction();
                // The delete statement comes from the dao's own pool rather than being built here,
                // so this branch must release it back at the end.
                SharedSQLiteStatement statementPool = dataPointDao2.deleteAll;
                SupportSQLiteStatement acquire = statementPool.acquire();
                try {
                    // The transaction begins after the statement is acquired and inside the try
                    // whose finally releases it, so a failure in beginTransaction still returns
                    // the statement to the pool.
                    sqliteDatabase2.beginTransaction();
                    try {
                        int executeUpdateDelete = acquire.executeUpdateDelete();
                        // The transaction is marked successful only when executeUpdateDelete
                        // returns without throwing, and endTransaction runs in either case. The
                        // result is the number of deleted rows: 42 if the table held 42 points.
                        sqliteDatabase2.setTransactionSuccessful();
                        return executeUpdateDelete;
                    } finally {
                        sqliteDatabase2.endTransaction();
                    }
                } finally {
                    statementPool.release(acquire);
                }
            default:
                SensorDao sensorDao = (SensorDao) this.dao;
                sensorDao.getClass();
                // createdTime DESC puts the sensor with the largest createdTime first, so rows
                // created at 300, 100 and 200 come back as 300, 200, 100.
                RoomSQLiteQuery sensorsQuery = RoomSQLiteQuery.acquire("SELECT * FROM sensors ORDER BY createdTime DESC", 0);
                RoomDatabase sqliteDatabase3 = sensorDao.database;
                sqliteDatabase3.assertNotSuspendingTransaction();
                Cursor query2 = DBUtil.query(sqliteDatabase3, sensorsQuery, false, null);
                try {
                    // Column positions are looked up once by name before the loop and reused for
                    // every row, so the mapping does not depend on the column order that SELECT *
                    // returns.
                    int columnIndex = CursorUtil.getColumnIndexOrThrow(query2, "sensorId");
                    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query2, "name");
                    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query2, "workpieceName");
                    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query2, "standardSize");
                    int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query2, "measurementUnit");
                    int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query2, "operator");
                    int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query2, "color");
                    int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query2, "upperBound");
                    int columnIndex9 = CursorUtil.getColumnIndexOrThrow(query2, "lowerBound");
                    int columnIndex10 = CursorUtil.getColumnIndexOrThrow(query2, "macAddress");
                    int columnIndex11 = CursorUtil.getColumnIndexOrThrow(query2, "isConnected");
                    int columnIndex12 = CursorUtil.getColumnIndexOrThrow(query2, "lastConnectedTime");
                    int columnIndex13 = CursorUtil.getColumnIndexOrThrow(query2, "rssi");
                    int columnIndex14 = CursorUtil.getColumnIndexOrThrow(query2, "createdTime");
                    // Presized from the cursor's row count so the list holds every row without
                    // growing.
                    ArrayList arrayList = new ArrayList(query2.getCount());
                    while (query2.moveToNext()) {
                        Sensor sensor = new Sensor();
                        // Text and real columns that may be NULL are checked with isNull first, so
                        // a database NULL becomes a Java null instead of a value read from a NULL
                        // cell.
                        if (query2.isNull(columnIndex)) {
                            sensor.sensorId = null;
                        } else {
                            sensor.sensorId = query2.getString(columnIndex);
                        }
                        if (query2.isNull(columnIndex2)) {
                            sensor.name = null;
                        } else {
                            sensor.name = query2.getString(columnIndex2);
                        }
                        if (query2.isNull(columnIndex3)) {
                            sensor.workpieceName = null;
                        } else {
                            sensor.workpieceName = query2.getString(columnIndex3);
                        }
                        if (query2.isNull(columnIndex4)) {
                            sensor.standardSize = null;
                        } else {
                            sensor.standardSize = query2.getDouble(columnIndex4);
                        }
                        if (query2.isNull(columnIndex5)) {
                            sensor.measurementUnit = null;
                        } else {
                            sensor.measurementUnit = query2.getString(columnIndex5);
                        }
                        if (query2.isNull(columnIndex6)) {
                            sensor.operator = null;
                        } else {
                            sensor.operator = query2.getString(columnIndex6);
                        }
                        if (query2.isNull(columnIndex7)) {
                            sensor.color = null;
                        } else {
                            sensor.color = query2.getString(columnIndex7);
                        }
                        if (query2.isNull(columnIndex8)) {
                            sensor.upperBound = null;
                        } else {
                            sensor.upperBound = query2.getDouble(columnIndex8);
                        }
                        if (query2.isNull(columnIndex9)) {
                            sensor.lowerBound = null;
                        } else {
                            sensor.lowerBound = query2.getDouble(columnIndex9);
                        }
                        if (query2.isNull(columnIndex10)) {
                            sensor.macAddress = null;
                        } else {
                            sensor.macAddress = query2.getString(columnIndex10);
                        }
                        // SQLite has no boolean type, so the flag is stored as an integer: any
                        // nonzero value reads as true and 0 reads as false.
                        if (query2.getInt(columnIndex11) != 0) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        sensor.isConnected = connected;
                        // lastConnectedTime, rssi and createdTime are read with no isNull check,
                        // unlike the nullable columns above.
                        sensor.lastConnectedTime = query2.getLong(columnIndex12);
                        sensor.rssi = query2.getInt(columnIndex13);
                        sensor.createdTime = query2.getLong(columnIndex14);
                        arrayList.add(sensor);
                    }
                    return arrayList;
                } finally {
                    // Runs whether the loop finishes or throws, so a row that fails to map still
                    // closes the cursor and releases the query.
                    query2.close();
                    sensorsQuery.release();
                }
        }
    }
}
