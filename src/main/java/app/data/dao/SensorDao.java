/*
 * Provides the sensor persistence operations by combining the statement adapters with direct
 * queries on one database object. Writes follow a fixed order on that object:
 * assertNotSuspendingTransaction and beginTransaction first, then the work, then
 * setTransactionSuccessful only once the work has finished without throwing, and endTransaction in
 * a finally block on every path. Reads build a one-argument query, walk the resulting Android Cursor and map its
 * first row into a new Sensor, closing the cursor and releasing the query statement whatever
 * happens.
 */
package app.data.dao;

import android.database.Cursor;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.Sensor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SensorDao {
  public final RoomDatabase database;

  public final InsertAdapter insertAdapter;

  public final InsertAdapter insertIgnoreAdapter;

  public final DeleteUpdateAdapter updateAdapter;

  public final UpdateSensorStatement clearStatement;

  /**
   * Each adapter is tied to __db and to this DAO as owner, and the kind passed in picks its SQL: 0
   * is the replacing insert, 1 either the ignoring insert or the full update.
   */
  public SensorDao(AppDatabase __db) {
    this.database = __db;
    this.insertAdapter = new InsertAdapter(this, __db, 0);
    this.insertIgnoreAdapter = new InsertAdapter(this, __db, 1);
    new DeleteUpdateAdapter(this, __db, 0);
    this.updateAdapter = new DeleteUpdateAdapter(this, __db, 1);
    this.clearStatement = new UpdateSensorStatement(__db, 2);
    new UpdateSensorStatement(__db, 3);
    new UpdateSensorStatement(__db, 4);
    new UpdateSensorStatement(__db, 5);
    new UpdateSensorStatement(__db, 6);
    new UpdateSensorStatement(__db, 0);
    new UpdateSensorStatement(__db, 1);
  }

  /**
   * Returns whatever insertAdapter.insertAndReturnId yields for the sensor; because insertAdapter uses kind 0, a
   * stored sensor with a clashing key is replaced outright.
   */
  public final long insertSensor(final Sensor sensor) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(sensor);
      // Reached only if the insert returned normally; an exception skips setTransactionSuccessful
      // and goes straight to endTransaction in finally.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  public final int updateSensor(final Sensor sensor) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      int _total = 0;
      // The statement obtained from acquire is always handed back through release, even when
      // binding or executeUpdateDelete throws, and this happens before setTransactionSuccessful.
      SupportSQLiteStatement _stmt = updateAdapter.acquire();
      try {
        updateAdapter.bind(_stmt, sensor);
        // _total starts at 0 and receives the executeUpdateDelete() result for this single sensor only, so the
        // method returns exactly that value.
        _total +=_stmt.executeUpdateDelete();
      } finally {
        updateAdapter.release(_stmt);
      }
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  public final Sensor findSensorById(final String sensorId) {
    final String _sql = "SELECT * FROM sensors WHERE sensorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id takes the bindNull path; since sensorId = NULL is never true in SQL, such a query matches
    // no row and the method returns null.
    if (sensorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sensorId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read, so the mapping does
      // not depend on the column order that SELECT * produces.
      final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfWorkpieceName = CursorUtil.getColumnIndexOrThrow(_cursor, "workpieceName");
      final int _cursorIndexOfStandardSize = CursorUtil.getColumnIndexOrThrow(_cursor, "standardSize");
      final int _cursorIndexOfMeasurementUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementUnit");
      final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfUpperBound = CursorUtil.getColumnIndexOrThrow(_cursor, "upperBound");
      final int _cursorIndexOfLowerBound = CursorUtil.getColumnIndexOrThrow(_cursor, "lowerBound");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "isConnected");
      final int _cursorIndexOfLastConnectedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedTime");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final Sensor _result;
      // Only the first row is mapped; an empty cursor yields null rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new Sensor();
        if (_cursor.isNull(_cursorIndexOfSensorId)) {
          _result.sensorId = null;
        } else {
          _result.sensorId = _cursor.getString(_cursorIndexOfSensorId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfWorkpieceName)) {
          _result.workpieceName = null;
        } else {
          _result.workpieceName = _cursor.getString(_cursorIndexOfWorkpieceName);
        }
        if (_cursor.isNull(_cursorIndexOfStandardSize)) {
          _result.standardSize = null;
        } else {
          _result.standardSize = _cursor.getDouble(_cursorIndexOfStandardSize);
        }
        if (_cursor.isNull(_cursorIndexOfMeasurementUnit)) {
          _result.measurementUnit = null;
        } else {
          _result.measurementUnit = _cursor.getString(_cursorIndexOfMeasurementUnit);
        }
        if (_cursor.isNull(_cursorIndexOfOperator)) {
          _result.operator = null;
        } else {
          _result.operator = _cursor.getString(_cursorIndexOfOperator);
        }
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _result.color = null;
        } else {
          _result.color = _cursor.getString(_cursorIndexOfColor);
        }
        if (_cursor.isNull(_cursorIndexOfUpperBound)) {
          _result.upperBound = null;
        } else {
          _result.upperBound = _cursor.getDouble(_cursorIndexOfUpperBound);
        }
        if (_cursor.isNull(_cursorIndexOfLowerBound)) {
          _result.lowerBound = null;
        } else {
          _result.lowerBound = _cursor.getDouble(_cursorIndexOfLowerBound);
        }
        if (_cursor.isNull(_cursorIndexOfMacAddress)) {
          _result.macAddress = null;
        } else {
          _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
        }
        // isConnected is decoded with any nonzero integer meaning true, matching the 1 or 0 the
        // adapters write; this and the three columns after it are read without an isNull check.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
        _result.isConnected = _tmp != 0;
        _result.lastConnectedTime = _cursor.getLong(_cursorIndexOfLastConnectedTime);
        _result.rssi = _cursor.getInt(_cursorIndexOfRssi);
        _result.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before release is called on the query statement, on the found path, the
      // not-found path, and when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
