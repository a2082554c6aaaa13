/*
 * Supplies SQL text and bindings for statements that find an existing row by its key: deleting a
 * sensor by sensorId, rewriting every column of a sensor, or deleting a data point by id. As with
 * the insert adapter, n and t must agree on placeholder positions, and the kind passed to the
 * constructor is the only state that selects both. t casts the entity according to kind and passes
 * sensors to bindSensor, which binds only the key for the delete but fifteen values for the
 * update.
 */
package app.data.dao;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import k1.h_2;

public final class DeleteUpdateAdapter extends f1.e_2 {
  // 0: delete sensor, 1: update sensor, otherwise delete data point
  public final int kind;

  public final Object owner;

  public DeleteUpdateAdapter(Object owner, AppDatabase __db, int kind) {
    super(__db, 0);
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final String n() {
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
  public final void t(h_2 statement, Object entity) {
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
        statement.p(1, _tmpEntity.id);
      }
    }
  }

  public final void bindSensor(h_2 statement, Sensor entity) {
    switch (this.kind) {
      case 0:
        if (entity.sensorId == null) {
          statement.f(1);
        } else {
          statement.g(entity.sensorId, 1);
        }
        break;
      // kind 1 lands here: fourteen SET values, then the WHERE key at 15, taken from the same
      // sensorId as placeholder 1. If sensorId on the object is changed from one value to another,
      // the statement targets the row stored under the new value, not the old one, and a null
      // sensorId matches no row because NULL = NULL is never true in SQL.
      default:
        if (entity.sensorId == null) {
          statement.f(1);
        } else {
          statement.g(entity.sensorId, 1);
        }
        if (entity.name == null) {
          statement.f(2);
        } else {
          statement.g(entity.name, 2);
        }
        if (entity.workpieceName == null) {
          statement.f(3);
        } else {
          statement.g(entity.workpieceName, 3);
        }
        if (entity.standardSize == null) {
          statement.f(4);
        } else {
          statement.i(4, entity.standardSize);
        }
        if (entity.measurementUnit == null) {
          statement.f(5);
        } else {
          statement.g(entity.measurementUnit, 5);
        }
        if (entity.operator == null) {
          statement.f(6);
        } else {
          statement.g(entity.operator, 6);
        }
        if (entity.color == null) {
          statement.f(7);
        } else {
          statement.g(entity.color, 7);
        }
        if (entity.upperBound == null) {
          statement.f(8);
        } else {
          statement.i(8, entity.upperBound);
        }
        if (entity.lowerBound == null) {
          statement.f(9);
        } else {
          statement.i(9, entity.lowerBound);
        }
        if (entity.macAddress == null) {
          statement.f(10);
        } else {
          statement.g(entity.macAddress, 10);
        }
        final int _tmp = entity.isConnected ? 1 : 0;
        statement.p(11, _tmp);
        statement.p(12, entity.lastConnectedTime);
        statement.p(13, entity.rssi);
        statement.p(14, entity.createdTime);
        // WHERE clause key
        if (entity.sensorId == null) {
          statement.f(15);
        } else {
          statement.g(entity.sensorId, 15);
        }
        break;
    }
  }
}
