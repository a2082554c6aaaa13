/*
 * Supplies SQL text and bindings for statements that find an existing row by its key: deleting a
 * sensor by sensorId, rewriting every column of a sensor, or deleting a data point by id. As with
 * the insert adapter, createQuery and bind must agree on placeholder positions, and the kind passed
 * to the constructor is the only state that selects both. bind casts the entity according to kind and passes
 * sensors to bindSensor, which binds only the key for the delete but fifteen values for the
 * update.
 */
package app.data.dao;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
  // 0: delete sensor, 1: update sensor, otherwise delete data point
  public final int kind;

  public final Object owner;

  public DeleteUpdateAdapter(Object owner, AppDatabase __db, int kind) {
    super(__db);
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final String createQuery() {
    switch (kind) {
      case 0: {
        return "DELETE FROM `sensors` WHERE `sensorId` = ?";
      }
      case 1: {
        // UPDATE OR ABORT: if the new values break a constraint, SQLite stops this statement and
        // undoes its changes, so the caller gets an error instead of a partly applied update.
        return "UPDATE OR ABORT `sensors` SET `sensorId` = ?,`name` = ?,`workpieceName` = ?,`standardSize` = ?,`measurementUnit` = ?,`operator` = ?,`color` = ?,`upperBound` = ?,`lowerBound` = ?,`macAddress` = ?,`isConnected` = ?,`lastConnectedTime` = ?,`rssi` = ?,`createdTime` = ? WHERE `sensorId` = ?";
      }
      default: {
        return "DELETE FROM `data_points` WHERE `id` = ?";
      }
    }
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object entity) {
    switch (kind) {
      case 0: {
        bindSensor(statement, (Sensor) entity);
        break;
      }
      case 1: {
        bindSensor(statement, (Sensor) entity);
        break;
      }
      default: {
        final DataPoint _tmpEntity = (DataPoint)entity;
        // Only the id is bound for the data point delete; every other field of the entity is
        // ignored.
        statement.bindLong(1, _tmpEntity.id);
      }
    }
  }

  public final void bindSensor(SupportSQLiteStatement statement, Sensor entity) {
    switch (this.kind) {
      case 0:
        if (entity.sensorId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.sensorId);
        }
        break;
      // kind 1 lands here: fourteen SET values, then the WHERE key at 15, taken from the same
      // sensorId as placeholder 1. If sensorId on the object is changed from one value to another,
      // the statement targets the row stored under the new value, not the old one, and a null
      // sensorId matches no row because NULL = NULL is never true in SQL.
      default:
        if (entity.sensorId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.sensorId);
        }
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        if (entity.workpieceName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.workpieceName);
        }
        if (entity.standardSize == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.standardSize);
        }
        if (entity.measurementUnit == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.measurementUnit);
        }
        if (entity.operator == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.operator);
        }
        if (entity.color == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.color);
        }
        if (entity.upperBound == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.upperBound);
        }
        if (entity.lowerBound == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.lowerBound);
        }
        if (entity.macAddress == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.macAddress);
        }
        final int _tmp = entity.isConnected ? 1 : 0;
        statement.bindLong(11, _tmp);
        statement.bindLong(12, entity.lastConnectedTime);
        statement.bindLong(13, entity.rssi);
        statement.bindLong(14, entity.createdTime);
        // WHERE clause key
        if (entity.sensorId == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.sensorId);
        }
        break;
    }
  }
}
