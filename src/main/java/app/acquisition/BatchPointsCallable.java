/*
 * Either fetches every data point whose batchId is in a given list (kind 0) or inserts a list of
 * data points in one transaction (any other kind). Both work through the DataPointDao in the
 * shared DaoHolder. The single items list plays both roles: for kind 0 its elements are cast to
 * Long batch ids, and for inserts the whole list goes to the dao's insertDataPoint. The fetch
 * builds its SQL at call time, because the number of ? placeholders follows the list's size, and
 * then binds each id in order.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class BatchPointsCallable implements Callable {
    // 0: list data points of the given batches, otherwise: insert the given data points
    public final int kind;
    public final DaoHolder daoHolder;
    /**
     * For kind 0 the elements must be Long, or the cast in call() throws ClassCastException. For
     * inserts the list is handed on as it is.
     */
    public final List items;

    public BatchPointsCallable(DaoHolder daoHolder, ArrayList arrayList, int i) {
        this.kind = i;
        this.daoHolder = daoHolder;
        this.items = arrayList;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        boolean inTolerance;
        int size;
        switch (this.kind) {
            case 0:
                DaoHolder daoHolder = this.daoHolder;
                List batchIds = this.items;
                DataPointDao dataPointDao = daoHolder.dao;
                dataPointDao.getClass();
                StringBuilder sb = new StringBuilder("SELECT * FROM data_points WHERE batchId IN (");
                // A null list is treated as one placeholder bound to NULL. batchId IN (NULL)
                // matches no row, so the result is an empty list.
                if (batchIds == null) {
                    size = 1;
                } else {
                    size = batchIds.size();
                }
                int i = 0;
                // Writes one ? per id, with commas only between them. A size of 3 gives "?,?,?"
                // and the full SQL "... batchId IN (?,?,?) ORDER BY batchId DESC, sensorId". An
                // empty list writes no placeholder at all.
                while (i < size) {
                    sb.append("?");
                    if (i < size - 1) {
                        sb.append(",");
                    }
                    i++;
                }
                // Rows come back highest batchId first, and within one batch they are ordered by
                // sensorId.
                sb.append(") ORDER BY batchId DESC, sensorId");
                // The argument count passed equals the number of placeholders written above, so
                // every index from 1 to size has a slot.
                RoomSQLiteQuery batchQuery = RoomSQLiteQuery.acquire(sb.toString(), size);
                if (batchIds == null) {
                    batchQuery.bindNull(1);
                } else {
                    Iterator it = batchIds.iterator();
                    // Bind indices are 1-based and follow iteration order, matching the
                    // placeholders left to right. The list must keep the same size between the
                    // loop above and this one.
                    int i2 = 1;
                    while (it.hasNext()) {
                        Long l = (Long) it.next();
                        // A null element is bound as NULL; it matches no row and does not affect
                        // the other ids.
                        if (l == null) {
                            batchQuery.bindNull(i2);
                        } else {
                            batchQuery.bindLong(i2, l);
                        }
                        i2++;
                    }
                }
                RoomDatabase sqliteDatabase = dataPointDao.__db;
                sqliteDatabase.assertNotSuspendingTransaction();
                Cursor query = DBUtil.query(sqliteDatabase, batchQuery, false, null);
                try {
                    // Column positions are found by name once, then reused for each row.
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
                    // Presized from the row count so the list does not grow while filling.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        DataPoint dataPoint = new DataPoint();
                        // These numeric columns are read without an isNull check. The nullable
                        // columns below map NULL to a Java null.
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
                    // Closes the cursor and releases the built query even if mapping a row throws.
                    query.close();
                    batchQuery.release();
                }
            default:
                DaoHolder daoHolder2 = this.daoHolder;
                List list = this.items;
                DataPointDao dataPointDao2 = daoHolder2.dao;
                RoomDatabase sqliteDatabase2 = dataPointDao2.__db;
                sqliteDatabase2.assertNotSuspendingTransaction();
                // All inserts run inside one transaction. It is marked successful only when
                // insertAndReturnIdsList returns normally, and endTransaction runs either way.
                sqliteDatabase2.beginTransaction();
                List<Long> insertedIds;
                try {
                    insertedIds = dataPointDao2.insertDataPoint.insertAndReturnIdsList(list);
                    sqliteDatabase2.setTransactionSuccessful();
                } finally {
                    sqliteDatabase2.endTransaction();
                }
                // Returned after endTransaction, so the caller receives the id list only once the
                // transaction has been closed as successful.
                return insertedIds;
        }
    }
}
