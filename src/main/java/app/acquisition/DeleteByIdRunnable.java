/*
 * Deletes data points by a single id value: the row with that id (kind 0) or all rows of that
 * batch (any other kind). Each branch takes a prepared delete statement from the DataPointDao's
 * pool and binds the id. It runs the statement in a transaction and returns it to the pool.
 */
package app.acquisition;

import app.data.dao.DataPointDao;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.functions.Action;

public final class DeleteByIdRunnable implements Action {
    // selects which prepared delete statement is run with the id
    public final int kind;
    public final DaoHolder daoHolder;
    /**
     * Bound as the statement's first parameter. It is a row id or a batch id depending on kind.
     */
    public final long id;

    public DeleteByIdRunnable(DaoHolder daoHolder, long j, int i) {
        this.kind = i;
        this.daoHolder = daoHolder;
        this.id = j;
    }

    @Override
    public final void run() {
        DaoHolder daoHolder = this.daoHolder;
        long j = this.id;
        switch (this.kind) {
            case 0:
                DataPointDao dataPointDao = daoHolder.dao;
                RoomDatabase sqliteDatabase = dataPointDao.__db;
                sqliteDatabase.assertNotSuspendingTransaction();
                SharedSQLiteStatement statementPool = dataPointDao.deleteById;
                SupportSQLiteStatement acquire = statementPool.acquire();
                acquire.bindLong(1, j);
                try {
                    sqliteDatabase.beginTransaction();
                    try {
                        // The count of deleted rows is discarded. run() returns nothing, so
                        // callers cannot tell whether any row matched.
                        acquire.executeUpdateDelete();
                        sqliteDatabase.setTransactionSuccessful();
                    } finally {
                        sqliteDatabase.endTransaction();
                    }
                } finally {
                    // Released in the outer finally so the pool gets the statement back even if
                    // the transaction fails.
                    statementPool.release(acquire);
                }
                return;
            default:
                DataPointDao dataPointDao2 = daoHolder.dao;
                RoomDatabase sqliteDatabase2 = dataPointDao2.__db;
                sqliteDatabase2.assertNotSuspendingTransaction();
                // Same steps as kind 0, but with the pool for deletes by batchId, so every point
                // of the batch is removed by one statement.
                SharedSQLiteStatement statementPool2 = dataPointDao2.deleteByBatchId;
                SupportSQLiteStatement acquire2 = statementPool2.acquire();
                acquire2.bindLong(1, j);
                try {
                    sqliteDatabase2.beginTransaction();
                    try {
                        acquire2.executeUpdateDelete();
                        sqliteDatabase2.setTransactionSuccessful();
                    } finally {
                        sqliteDatabase2.endTransaction();
                    }
                } finally {
                    statementPool2.release(acquire2);
                }
                return;
        }
    }
}
