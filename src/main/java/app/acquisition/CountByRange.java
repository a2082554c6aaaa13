/*
 * Deletes data points through the DAO's deleteInTimeRange statement, binding 0 and the given
 * end as its two arguments, and returns the number of rows removed. The delete runs in its own
 * transaction. The pooled statement goes back to the pool in the outer finally, even when the
 * delete throws.
 */
package app.acquisition;

import app.data.dao.DataPointDao;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.SharedSQLiteStatement;

import java.util.concurrent.Callable;

public final class CountByRange implements Callable {
  public final DaoHolder database;
  public final long rangeStart;
  public final long rangeEnd;

  public CountByRange(DaoHolder database, long rangeEnd) {
    this.database = database;
    // The start is fixed at 0, so a rangeEnd of 1000 binds 0 and 1000.
    this.rangeStart = 0L;
    this.rangeEnd = rangeEnd;
  }

  @Override
  public final Object call() {
    DataPointDao dataPointDao = this.database.dao;
    dataPointDao.__db.assertNotSuspendingTransaction();

    int mapColumnIndex;
    SupportSQLiteStatement stmt;

    SharedSQLiteStatement clearAllDataPointsStatement = dataPointDao.deleteInTimeRange;
    stmt = clearAllDataPointsStatement.acquire();
    stmt.bindLong(1, this.rangeStart);
    stmt.bindLong(2, this.rangeEnd);

    try {
      dataPointDao.__db.beginTransaction();

      try {
        mapColumnIndex = stmt.executeUpdateDelete();
        dataPointDao.__db.setTransactionSuccessful();
      } finally {
        dataPointDao.__db.endTransaction();
      }

      return mapColumnIndex;
    } finally {
      clearAllDataPointsStatement.release(stmt);
    }
  }
}
