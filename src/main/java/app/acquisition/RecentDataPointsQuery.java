/*
 * Reads one page of data points across every sensor, ordered by timestamp from newest down. The
 * page size is fixed at 20 and the offset is chosen by the caller. Each row is mapped column by
 * column into a DataPoint, and the cursor is closed and the statement released in finally whatever
 * happens.
 */
package app.acquisition;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import app.data.dao.DataPointDao;

import androidx.room.RoomSQLiteQuery;

import util.AtResponseParser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class RecentDataPointsQuery implements Callable {
  public final DaoHolder database;
  public final int pageSize;
  /**
   * Number of newest rows to skip before the page starts.
   */
  public final int offset;

  public RecentDataPointsQuery(DaoHolder database, int offset) {
    this.database = database;
    // Fixed at 20, so offset 0 gives rows 1 to 20, offset 20 gives rows 21 to 40, and a final
    // short page gives fewer.
    this.pageSize = 20;
    this.offset = offset;
  }

  @Override
  public final Object call() {
    DataPointDao dataPointDao = this.database.dao;
    String sql = "SELECT * FROM data_points ORDER BY timestamp DESC LIMIT ? OFFSET ?";
    var _statement = RoomSQLiteQuery.acquire(sql, 2);

    // pageSize fills LIMIT and offset fills OFFSET, matching the order of the ? placeholders.
    _statement.bindLong(1, this.pageSize);
    _statement.bindLong(2, this.offset);

    dataPointDao.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(dataPointDao.__db, _statement, false, null);
    try {
      // Each index is looked up once before the loop; the seventeen names must match the
      // data_points columns.
      int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int batchIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
      int batchSequenceNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchSequenceNumber");
      int sensorIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
      int sequenceNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sequenceNumber");
      int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
      int batchTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchTimestamp");
      int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
      int standardSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "standardSize");
      int deviationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviation");
      int measurementUnitIndex = CursorUtil.getColumnIndexOrThrow(cursor, "measurementUnit");
      int upperBoundIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upperBound");
      int lowerBoundIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lowerBound");
      int inToleranceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inTolerance");
      int modeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
      int rawDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rawData");
      int operatorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "operator");

      // Sized to the row count; no rows gives an empty list, never null.
      var dataPoints = new ArrayList<DataPoint>(cursor.getCount());

      while (cursor.moveToNext()) {
        // The variable named id holds the whole row's DataPoint.
        DataPoint id = new DataPoint();
        id.id = cursor.getLong(idIndex);
        // Numeric columns such as batchId and timestamp are read without an isNull check; the
        // nullable ones below are checked so that SQL NULL stays a Java null.
        id.batchId = cursor.getLong(batchIdIndex);
        id.batchSequenceNumber = cursor.getInt(batchSequenceNumberIndex);

        if (cursor.isNull(sensorIdIndex)) {
          id.sensorId = null;
        } else {
          id.sensorId = cursor.getString(sensorIdIndex);
        }
        id.sequenceNumber = cursor.getInt(sequenceNumberIndex);
        id.timestamp = cursor.getLong(timestampIndex);
        id.batchTimestamp = cursor.getLong(batchTimestampIndex);
        id.value = cursor.getDouble(valueIndex);
        if (cursor.isNull(standardSizeIndex)) {
          id.standardSize = null;
        } else {
          id.standardSize = cursor.getDouble(standardSizeIndex);
        }
        if (cursor.isNull(deviationIndex)) {
          id.deviation = null;
        } else {
          id.deviation = cursor.getDouble(deviationIndex);
        }
        if (cursor.isNull(measurementUnitIndex)) {
          id.measurementUnit = null;
        } else {
          id.measurementUnit = cursor.getString(measurementUnitIndex);
        }
        if (cursor.isNull(upperBoundIndex)) {
          id.upperBound = null;
        } else {
          id.upperBound = cursor.getDouble(upperBoundIndex);
        }
        if (cursor.isNull(lowerBoundIndex)) {
          id.lowerBound = null;
        } else {
          id.lowerBound = cursor.getDouble(lowerBoundIndex);
        }
        // 0 reads as false, and any other stored integer, such as 1, reads as true.
        id.inTolerance = cursor.getInt(inToleranceIndex) != 0;
        if (cursor.isNull(modeIndex)) {
          id.mode = null;
        } else {
          id.mode = cursor.getString(modeIndex);
        }
        if (cursor.isNull(rawDataIndex)) {
          id.rawData = null;
        } else {
          id.rawData = cursor.getString(rawDataIndex);
        }
        if (cursor.isNull(operatorIndex)) {
          id.operator = null;
        } else {
          id.operator = cursor.getString(operatorIndex);
        }

        dataPoints.add(id);
      }

      // Returned inside try, so the finally block still closes the cursor and releases the
      // statement before the caller gets the list.
      return dataPoints;
    } finally {
      cursor.close();
      // Released after the cursor is closed, whether the read succeeded or threw.
      _statement.release();
    }
  }
}
