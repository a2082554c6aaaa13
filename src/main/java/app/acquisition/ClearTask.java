/*
 * Action with two behaviours picked by kind. Kind 0 runs the DAO's deleteWithBatch statement, with
 * no arguments bound, inside its own transaction, then returns the statement to its pool. Any
 * other kind passes a fixed name-update message, the sensor name held in target and the
 * MainViewModel tag to w_2.n.
 */
package app.acquisition;

import app.data.dao.DataPointDao;

import reactive.ActionTask;

import sqlite.SqliteStatement;

import statement.StatementPool;

public final class ClearTask implements ActionTask {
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

        StatementPool statementPool = dao.deleteWithBatch;
        SqliteStatement stmt = statementPool.acquire();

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
        androidx.lifecycle.w_2.n(">>> [名称更新] 无库记录，保留占位名: ", sensorName, "MainViewModel");
    }

  }
}
