/*
 * Lists the distinct values of one data_points column: sensor ids (kind 0) or batch ids (any other
 * kind). Each branch runs a fixed query with no placeholders on the DataPointDao from the shared
 * DaoHolder. It copies column 0 of each row into a list, then closes the cursor and releases the
 * query in finally.
 */
package app.acquisition;

import androidx.room.util.DBUtil;
import android.database.Cursor;

import app.data.dao.DataPointDao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class DistinctIdsCallable implements Callable {
    // 0: distinct sensor ids, otherwise: distinct batch ids
    public final int kind;
    public final DaoHolder daoHolder;

    public DistinctIdsCallable(DaoHolder daoHolder, int i) {
        this.kind = i;
        this.daoHolder = daoHolder;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String sensorId;
        Long batchId;
        switch (this.kind) {
            case 0:
                DataPointDao dataPointDao = this.daoHolder.dao;
                dataPointDao.getClass();
                // NULL and empty sensor ids are filtered out in SQL, so the list holds only
                // non-empty strings in ascending order, such as "A1" before "B2".
                RoomSQLiteQuery sensorIdsQuery = RoomSQLiteQuery.acquire("SELECT DISTINCT sensorId FROM data_points WHERE sensorId IS NOT NULL AND sensorId <> '' ORDER BY sensorId", 0);
                RoomDatabase sqliteDatabase = dataPointDao.__db;
                sqliteDatabase.assertNotSuspendingTransaction();
                Cursor query = DBUtil.query(sqliteDatabase, sensorIdsQuery, false, null);
                try {
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Column 0 is the only column the SELECT returns.
                        if (query.isNull(0)) {
                            sensorId = null;
                        } else {
                            sensorId = query.getString(0);
                        }
                        arrayList.add(sensorId);
                    }
                    return arrayList;
                } finally {
                    query.close();
                    sensorIdsQuery.release();
                }
            default:
                DataPointDao dataPointDao2 = this.daoHolder.dao;
                dataPointDao2.getClass();
                // There is no NULL filter here, so a NULL batchId becomes a null element in the
                // list. DESC puts the highest id first, giving 12, 7, 3 for ids 3, 7 and 12.
                RoomSQLiteQuery batchIdsQuery = RoomSQLiteQuery.acquire("SELECT DISTINCT batchId FROM data_points ORDER BY batchId DESC", 0);
                RoomDatabase sqliteDatabase2 = dataPointDao2.__db;
                sqliteDatabase2.assertNotSuspendingTransaction();
                Cursor query2 = DBUtil.query(sqliteDatabase2, batchIdsQuery, false, null);
                try {
                    ArrayList arrayList2 = new ArrayList(query2.getCount());
                    while (query2.moveToNext()) {
                        if (query2.isNull(0)) {
                            batchId = null;
                        } else {
                            // Boxed to Long so the list can also hold the null case.
                            batchId = Long.valueOf(query2.getLong(0));
                        }
                        arrayList2.add(batchId);
                    }
                    return arrayList2;
                } finally {
                    query2.close();
                    batchIdsQuery.release();
                }
        }
    }
}
