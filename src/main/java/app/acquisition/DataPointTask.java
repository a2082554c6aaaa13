/*
 * Runs one of three jobs picked by kind. Kind 0 inserts a DataPoint through the DAO inside a
 * transaction and returns the new row ID. Kind 1 binds a DataPoint to the DAO's dataPointAdapter
 * update-or-delete adapter inside a transaction and returns the affected row count. Any other kind
 * sends the byte array with the CMA:G-DATA command through a GattConnectionManager and returns its
 * result.
 */
package app.acquisition;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import app.data.dao.DataPointDao;
import app.data.dao.DeleteUpdateAdapter;

import ble.GattConnectionManager;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DataPointTask implements Callable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public DataPointTask(Object target, int kind, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final Object call() throws InterruptedException {
    // target and argument are cast according to kind, so a mismatch, such as kind 0 with a byte
    // array, throws ClassCastException.
    switch (this.kind) {
      case 0:
        DaoHolder holder = (DaoHolder) this.target;
        DataPoint dataPoint = (DataPoint) this.argument;
        DataPointDao dataPointDao = holder.dao;
        dataPointDao.__db.assertNotSuspendingTransaction();
        dataPointDao.__db.beginTransaction();

        long result;
        try {
          var entityUpsertionMethod = dataPointDao.insertDataPoint;
          result = entityUpsertionMethod.insertAndReturnId(dataPoint);

          // Reached only if the insert returns; on an exception, endTransaction still runs in
          // finally but without this mark.
          dataPointDao.__db.setTransactionSuccessful();
        } finally {
          dataPointDao.__db.endTransaction();
        }

        return result;
      case 1:
        holder = (DaoHolder) this.target;
        DataPoint dataPoint1 = (DataPoint) this.argument;
        DataPointDao dao = holder.dao;
        dao.__db.assertNotSuspendingTransaction();
        dao.__db.beginTransaction();

        int updatedRows;
        try {
          DeleteUpdateAdapter finalDeletionOrUpdateQuery = dao.dataPointAdapter;
          SupportSQLiteStatement stmt = finalDeletionOrUpdateQuery.acquire();

          try {
            finalDeletionOrUpdateQuery.bind(stmt, dataPoint1);

            updatedRows = stmt.executeUpdateDelete();
          } finally {
            finalDeletionOrUpdateQuery.release(stmt);
          }

          dao.__db.setTransactionSuccessful();
        } finally {
          dao.__db.endTransaction();
        }

        return updatedRows;
      default:
        GattConnectionManager connectionManager = (GattConnectionManager) this.target;
        byte[] byteArray = (byte[]) this.argument;
        var success = connectionManager.sendCommand("CMA:G-DATA", byteArray);

        return success;
    }
  }
}
