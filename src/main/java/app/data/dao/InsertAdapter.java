/*
 * Supplies the SQL text and the parameter binding for three insert statements, chosen by kind at
 * construction: sensors with conflict replacement, sensors with conflict ignore, and data points
 * with replacement. createQuery returns the statement text, and bind writes an entity's fields into that
 * statement by placeholder position, handing sensor kinds to bindSensor. The two methods must stay
 * in step, because each 1-based index used in bind has to match the column's position in the string
 * from createQuery. The kind fixed in the constructor is the only state both methods read, so one instance
 * serves exactly one table and one conflict policy.
 */
package app.data.dao;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class InsertAdapter extends EntityInsertionAdapter<Object> {
  // 0: insert-or-replace sensor, 1: insert-or-ignore sensor, otherwise insert-or-replace data point
  public final int kind;

  public final Object owner;

  /**
   * kind is stored without a range check; any value other than 0 or 1 selects the data point
   * statement in both createQuery and bind, so kind 2 and kind 7 behave identically.
   */
  public InsertAdapter(Object owner, AppDatabase __db, int kind) {
    super(__db);
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final String createQuery() {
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
        // Placeholder 1 is the argument of nullif in the SQL, so an id of 0 bound here is what
        // produces NULL in the inserted row.
        statement.bindLong(1, _tmpEntity.id);
        statement.bindLong(2, _tmpEntity.batchId);
        statement.bindLong(3, _tmpEntity.batchSequenceNumber);
        // Nullable fields take the bindNull path with only the index, and non-null ones go to
        // bindString or bindDouble.
        if (_tmpEntity.sensorId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmpEntity.sensorId);
        }
        statement.bindLong(5, _tmpEntity.sequenceNumber);
        statement.bindLong(6, _tmpEntity.timestamp);
        statement.bindLong(7, _tmpEntity.batchTimestamp);
        statement.bindDouble(8, _tmpEntity.value);
        if (_tmpEntity.standardSize == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, _tmpEntity.standardSize);
        }
        if (_tmpEntity.deviation == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, _tmpEntity.deviation);
        }
        if (_tmpEntity.measurementUnit == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmpEntity.measurementUnit);
        }
        if (_tmpEntity.upperBound == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, _tmpEntity.upperBound);
        }
        if (_tmpEntity.lowerBound == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, _tmpEntity.lowerBound);
        }
        // The boolean is written as 1 or 0 because SQLite has no boolean type; findSensorById
        // decodes the same convention for isConnected by treating any nonzero value as true.
        final int _tmp = _tmpEntity.inTolerance ? 1 : 0;
        statement.bindLong(14, _tmp);
        if (_tmpEntity.mode == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmpEntity.mode);
        }
        if (_tmpEntity.rawData == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmpEntity.rawData);
        }
        if (_tmpEntity.operator == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, _tmpEntity.operator);
        }
      }
    }
  }

  /**
   * Both branches bind the same fourteen sensor columns in the same order, with placeholders 1
   * through 14 matching the column list of both sensor statements, so kinds 0 and 1 differ only in
   * the conflict clause of their SQL.
   */
  public final void bindSensor(SupportSQLiteStatement statement, Sensor entity) {
    switch (this.kind) {
      case 0:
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
        // isConnected becomes 1 or 0, and lastConnectedTime, rssi and createdTime are bound with
        // no null check, so these four placeholders always receive a value.
        final int _tmp = entity.isConnected ? 1 : 0;
        statement.bindLong(11, _tmp);
        statement.bindLong(12, entity.lastConnectedTime);
        statement.bindLong(13, entity.rssi);
        statement.bindLong(14, entity.createdTime);
        break;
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
        final int _tmp_1 = entity.isConnected ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        statement.bindLong(12, entity.lastConnectedTime);
        statement.bindLong(13, entity.rssi);
        statement.bindLong(14, entity.createdTime);
        break;
    }
  }
}
