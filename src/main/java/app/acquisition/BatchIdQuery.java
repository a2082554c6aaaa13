/*
 * Lists distinct non-null batch IDs from data_points rows whose batchSequenceNumber is below a
 * bound. The IDs are ordered by that number from highest down, capped at limit, and read from the
 * cursor's only column.
 */
package app.acquisition;

import androidx.room.util.DBUtil;
import android.database.Cursor;

import app.data.dao.DataPointDao;

import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class BatchIdQuery implements Callable {
  public final DaoHolder database;
  public final long beforeSequenceNumber;
  public final int limit;

  public BatchIdQuery(DaoHolder database, long beforeSequenceNumber, int limit) {
    this.database = database;
    this.beforeSequenceNumber = beforeSequenceNumber;
    this.limit = limit;
  }

  @Override
  public final Object call() {
    DataPointDao dataPointDao = this.database.dao;
    var sql = "SELECT DISTINCT batchId FROM data_points WHERE batchId IS NOT NULL AND batchSequenceNumber < ? ORDER BY batchSequenceNumber DESC LIMIT ?";
    int argCount = 2;
    var _statement = RoomSQLiteQuery.acquire(sql, argCount);
    // With beforeSequenceNumber 50 and limit 10, up to 10 batch IDs are returned from rows
    // numbered 49 or lower.
    _statement.bindLong(1, this.beforeSequenceNumber);
    _statement.bindLong(2, this.limit);
    dataPointDao.__db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(dataPointDao.__db, _statement, false, null);
    try {
      var _result = new ArrayList(_cursor.getCount());

      while (_cursor.moveToNext()) {
        Long batchId;
        // Kept as a Long so a NULL would be stored as null, though the WHERE clause already
        // filters out NULL batch IDs.
        if (_cursor.isNull(0)) {
          batchId = null;
        } else {
          batchId = _cursor.getLong(0);
        }

        _result.add(batchId);
      }

      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
