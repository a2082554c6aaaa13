/*
 * Supplies the SQL text and the parameter binding for three insert statements, chosen by kind at
 * construction: sensors with conflict replacement, sensors with conflict ignore, and data points
 * with replacement. n returns the statement text, and t writes an entity's fields into that
 * statement by placeholder position, handing sensor kinds to bindSensor. The two methods must stay
 * in step, because each 1-based index used in t has to match the column's position in the string
 * from n. The kind fixed in the constructor is the only state both methods read, so one instance
 * serves exactly one table and one conflict policy.
 */
package app.data.dao;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import k1.h_2;

public final class InsertAdapter extends f1.e_2 {
  // 0: insert-or-replace sensor, 1: insert-or-ignore sensor, otherwise insert-or-replace data point
  public final int kind;

  public final Object owner;

  /**
   * kind is stored without a range check; any value other than 0 or 1 selects the data point
   * statement in both n and t, so kind 2 and kind 7 behave identically.
   */
  public InsertAdapter(Object owner, AppDatabase __db, int kind) {
    super(__db, 1);
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final String n() {
    switch (kind) {
      case 0: {
        // OR REPLACE: when the new row clashes with an existing row on a unique or primary key
        // constraint, SQLite deletes the old row before inserting, so the whole stored sensor is
        // overwritten rather than merged field by field.
        return "INSERT OR REPLACE INTO `sensors` (`sensorId`,`name`,`workpieceName`,`standardSize`,`measurementUnit`,`operator`,`color`,`upperBound`,`lowerBound`,`macAddress`,`isConnected`,`lastConnectedTime`,`rssi`,`createdTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
      case 1: {
        // OR IGNORE: on such a clash SQLite skips this row without raising an error and leaves the
        // stored sensor exactly as it was.
        return "INSERT OR IGNORE INTO `sensors` (`sensorId`,`name`,`workpieceName`,`standardSize`,`measurementUnit`,`operator`,`color`,`upperBound`,`lowerBound`,`macAddress`,`isConnected`,`lastConnectedTime`,`rssi`,`createdTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
      default: {
        // nullif(?, 0) turns an id of 0 into NULL and passes any other id through, so a DataPoint
        // whose id is still 0 is inserted with no explicit id, while an id of 42 is written as 42
        // and falls under OR REPLACE if it clashes with a key.
        return "INSERT OR REPLACE INTO `data_points` (`id`,`batchId`,`batchSequenceNumber`,`sensorId`,`sequenceNumber`,`timestamp`,`batchTimestamp`,`value`,`standardSize`,`deviation`,`measurementUnit`,`upperBound`,`lowerBound`,`inTolerance`,`mode`,`rawData`,`operator`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
        // Placeholder 1 is the argument of nullif in the SQL, so an id of 0 bound here is what
        // produces NULL in the inserted row.
        statement.p(1, _tmpEntity.id);
        statement.p(2, _tmpEntity.batchId);
        statement.p(3, _tmpEntity.batchSequenceNumber);
        // Nullable fields take the f path with only the index, and non-null ones go to g or i;
        // note that g takes the value first and the index second, the reverse of p and i.
        if (_tmpEntity.sensorId == null) {
          statement.f(4);
        } else {
          statement.g(_tmpEntity.sensorId, 4);
        }
        statement.p(5, _tmpEntity.sequenceNumber);
        statement.p(6, _tmpEntity.timestamp);
        statement.p(7, _tmpEntity.batchTimestamp);
        statement.i(8, _tmpEntity.value);
        if (_tmpEntity.standardSize == null) {
          statement.f(9);
        } else {
          statement.i(9, _tmpEntity.standardSize);
        }
        if (_tmpEntity.deviation == null) {
          statement.f(10);
        } else {
          statement.i(10, _tmpEntity.deviation);
        }
        if (_tmpEntity.measurementUnit == null) {
          statement.f(11);
        } else {
          statement.g(_tmpEntity.measurementUnit, 11);
        }
        if (_tmpEntity.upperBound == null) {
          statement.f(12);
        } else {
          statement.i(12, _tmpEntity.upperBound);
        }
        if (_tmpEntity.lowerBound == null) {
          statement.f(13);
        } else {
          statement.i(13, _tmpEntity.lowerBound);
        }
        // The boolean is written as 1 or 0 because SQLite has no boolean type; findSensorById
        // decodes the same convention for isConnected by treating any nonzero value as true.
        final int _tmp = _tmpEntity.inTolerance ? 1 : 0;
        statement.p(14, _tmp);
        if (_tmpEntity.mode == null) {
          statement.f(15);
        } else {
          statement.g(_tmpEntity.mode, 15);
        }
        if (_tmpEntity.rawData == null) {
          statement.f(16);
        } else {
          statement.g(_tmpEntity.rawData, 16);
        }
        if (_tmpEntity.operator == null) {
          statement.f(17);
        } else {
          statement.g(_tmpEntity.operator, 17);
        }
      }
    }
  }

  /**
   * Both branches bind the same fourteen sensor columns in the same order, with placeholders 1
   * through 14 matching the column list of both sensor statements, so kinds 0 and 1 differ only in
   * the conflict clause of their SQL.
   */
  public final void bindSensor(h_2 statement, Sensor entity) {
    switch (this.kind) {
      case 0:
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
        // isConnected becomes 1 or 0, and lastConnectedTime, rssi and createdTime are bound with
        // no null check, so these four placeholders always receive a value.
        final int _tmp = entity.isConnected ? 1 : 0;
        statement.p(11, _tmp);
        statement.p(12, entity.lastConnectedTime);
        statement.p(13, entity.rssi);
        statement.p(14, entity.createdTime);
        break;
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
        final int _tmp_1 = entity.isConnected ? 1 : 0;
        statement.p(11, _tmp_1);
        statement.p(12, entity.lastConnectedTime);
        statement.p(13, entity.rssi);
        statement.p(14, entity.createdTime);
        break;
    }
  }
}
