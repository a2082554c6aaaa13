/*
 * Sets one sensor row's enabled flag and timestamp by binding them and the sensor ID into a
 * reusable statement taken from SensorDao's holder, then running it between beginTransaction and
 * endTransaction, with setTransactionSuccessful reached only after it returns.
 */
package app.acquisition;

import app.data.dao.SensorDao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.functions.Action;

/**
 * 在事务中执行传感器更新语句：绑定启用状态、时间戳与传感器 ID。
 */
public final class SensorUpdateTask implements Action {

    public final SensorRepository repository;
    public final String sensorId;
    public final boolean enabled;
    public final long timestamp;

    public SensorUpdateTask(SensorRepository repository, String sensorId, boolean enabled, long timestamp) {
        this.repository = repository;
        this.sensorId = sensorId;
        this.enabled = enabled;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        SensorDao dao = repository.database;
        RoomDatabase db = dao.database;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementHolder = dao.clearStatement;
        SupportSQLiteStatement statement = statementHolder.acquire();
        // The boolean is stored as a number at position 1: true binds 1, false binds 0.
        statement.bindLong(1, (long) (enabled ? 1 : 0));
        statement.bindLong(2, timestamp);
        if (sensorId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, sensorId);
        }
        // The outer finally always hands the statement back through release, even if execution
        // throws; the inner finally pairs endTransaction with beginTransaction, and
        // setTransactionSuccessful is skipped when the update fails.
        try {
            db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            statementHolder.release(statement);
        }
    }
}
