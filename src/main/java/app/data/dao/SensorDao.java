/*
 * Provides the sensor persistence operations by combining the statement adapters with direct
 * queries on one database object. Writes follow a fixed order on that object: b and c first, then
 * the work, then l only once the work has finished without throwing, and j in a finally block on
 * every path. Reads build a one-argument query, walk the resulting Android Cursor and map its
 * first row into a new Sensor, closing the cursor and releasing the query statement whatever
 * happens.
 */
package app.data.dao;

import android.database.Cursor;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.Sensor;

import f1.w_2;
import f1.y_2;

import k1.h_2;

public final class SensorDao {
  public final w_2 database;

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
   * Returns whatever insertAdapter.u yields for the sensor; because insertAdapter uses kind 0, a
   * stored sensor with a clashing key is replaced outright.
   */
  public final long insertSensor(final Sensor sensor) {
    database.b();
    database.c();
    try {
      long _result = insertAdapter.u(sensor);
      // Reached only if u returned normally; an exception skips l and goes straight to the j call
      // in finally.
      database.l();
      return _result;
    } finally {
      database.j();
    }
  }

  public final int updateSensor(final Sensor sensor) {
    database.b();
    database.c();
    try {
      int _total = 0;
      // The statement obtained from c is always handed back through q, even when binding or s
      // throws, and this happens before l runs.
      h_2 _stmt = updateAdapter.c();
      try {
        updateAdapter.t(_stmt, sensor);
        // _total starts at 0 and receives the s() result for this single sensor only, so the
        // method returns exactly that value.
        _total +=_stmt.s();
      } finally {
        updateAdapter.q(_stmt);
      }
      database.l();
      return _total;
    } finally {
      database.j();
    }
  }

  public final Sensor findSensorById(final String sensorId) {
    final String _sql = "SELECT * FROM sensors WHERE sensorId = ?";
    final y_2 _statement = y_2.u(_sql, 1);
    int _argIndex = 1;
    // A null id takes the f path; since sensorId = NULL is never true in SQL, such a query matches
    // no row and the method returns null.
    if (sensorId == null) {
      _statement.f(_argIndex);
    } else {
      _statement.g(sensorId, _argIndex);
    }
    database.b();
    final Cursor _cursor = i5.a_2.C1(database, _statement);
    try {
      // Column positions are resolved by name once, before any row is read, so the mapping does
      // not depend on the column order that SELECT * produces.
      final int _cursorIndexOfSensorId = i5.a_2.s0(_cursor, "sensorId");
      final int _cursorIndexOfName = i5.a_2.s0(_cursor, "name");
      final int _cursorIndexOfWorkpieceName = i5.a_2.s0(_cursor, "workpieceName");
      final int _cursorIndexOfStandardSize = i5.a_2.s0(_cursor, "standardSize");
      final int _cursorIndexOfMeasurementUnit = i5.a_2.s0(_cursor, "measurementUnit");
      final int _cursorIndexOfOperator = i5.a_2.s0(_cursor, "operator");
      final int _cursorIndexOfColor = i5.a_2.s0(_cursor, "color");
      final int _cursorIndexOfUpperBound = i5.a_2.s0(_cursor, "upperBound");
      final int _cursorIndexOfLowerBound = i5.a_2.s0(_cursor, "lowerBound");
      final int _cursorIndexOfMacAddress = i5.a_2.s0(_cursor, "macAddress");
      final int _cursorIndexOfIsConnected = i5.a_2.s0(_cursor, "isConnected");
      final int _cursorIndexOfLastConnectedTime = i5.a_2.s0(_cursor, "lastConnectedTime");
      final int _cursorIndexOfRssi = i5.a_2.s0(_cursor, "rssi");
      final int _cursorIndexOfCreatedTime = i5.a_2.s0(_cursor, "createdTime");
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
      // The cursor is closed before v is called on the query statement, on the found path, the
      // not-found path, and when mapping throws.
      _cursor.close();
      _statement.v();
    }
  }
}
