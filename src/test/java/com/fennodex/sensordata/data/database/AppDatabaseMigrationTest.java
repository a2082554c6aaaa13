/*
 * Builds a raw SQLite file at schema version 3, whose data_points table has no operator column and
 * holds one row, and then lets Room open that file through the registered migrations. It then
 * writes a point that carries an operator through BatchPointsCallable and reads sensor A back with
 * PointsBySensorCallable. The assertions cover both the row that came through the migration and
 * the new column.
 */
package com.fennodex.sensordata.data.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import app.acquisition.BatchPointsCallable;
import app.acquisition.DaoHolder;
import app.acquisition.PointsBySensorCallable;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A version-3 database file whose data_points lacks operator opens through the migrations and keeps its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until SensorDataApplication is in the build
public class AppDatabaseMigrationTest {
    @Test
    public void versionThreeFileMigratesToTheCurrentSchema() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name matches the one Room opens below, so Room finds this file instead of
        // creating an empty database.
        SQLiteDatabase old = context.openOrCreateDatabase("sensor_data.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE sensors (sensorId TEXT NOT NULL, name TEXT, PRIMARY KEY(sensorId))");
        old.execSQL("CREATE TABLE data_points (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sensorId TEXT, timestamp INTEGER NOT NULL, value REAL NOT NULL)");
        old.execSQL("INSERT INTO data_points (sensorId, timestamp, value) VALUES ('A', 5, 1.5)");
        // Room reads this user version and starts the migration path at 3, so MIGRATION_3_4 is the
        // step that has to add the missing column.
        old.setVersion(3);
        old.close();

        AppDatabase db = Room.databaseBuilder(context, AppDatabase.class, "sensor_data.db")
                .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4)
                .allowMainThreadQueries().build();
        DaoHolder holder = new DaoHolder(db.getDataPointDao());
        DataPoint point = new DataPoint();
        point.sensorId = "A";
        point.operator = "op";
        ArrayList<DataPoint> points = new ArrayList<>();
        points.add(point);
        new BatchPointsCallable(holder, points, 1).call();
        // The assertions below expect the migrated row (value 1.5) at index 0 and the new row with
        // operator "op" at index 1, two rows in all.
        List<DataPoint> stored = (List<DataPoint>) new PointsBySensorCallable(holder, "A", 0).call();
        assertEquals(2, stored.size());
        assertEquals(1.5, stored.get(0).value, 0);
        assertEquals("op", stored.get(1).operator);
        db.close();
    }
}
