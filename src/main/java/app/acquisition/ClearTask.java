/*
 * Action with two behaviours picked by kind. Kind 0 runs the DAO's deleteBatchPoints statement, with
 * no arguments bound, inside its own transaction, then returns the statement to its pool. Any
 * other kind logs a fixed name-update message with the sensor name held in target under the
 * MainViewModel tag.
 */
package app.acquisition;

import android.util.Log;

import app.data.dao.DataPointDao;

import io.reactivex.rxjava3.functions.Action;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.SharedSQLiteStatement;

public final class ClearTask implements Action {
  public final int kind;
  public final Object target;

  public ClearTask(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        DaoHolder holder = (DaoHolder) this.target;
        DataPointDao dao = holder.dao;
        dao.__db.assertNotSuspendingTransaction();

        SharedSQLiteStatement statementPool = dao.deleteBatchPoints;
        SupportSQLiteStatement stmt = statementPool.acquire();

        try {
          dao.__db.beginTransaction();

          try {
            // The affected row count is discarded.
            stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
          } finally {
            dao.__db.endTransaction();
          }
        } finally {
          statementPool.release(stmt);
        }

        return;
      default:
        var sensorName = (String) this.target;
        Log.d("MainViewModel", ">>> [名称更新] 无库记录，保留占位名: " + sensorName);
    }

  }
}
