/*
 * Declares the database's two DAOs and keeps its schema additive. createTables creates both tables
 * if they are absent, adds any column an older table lacks, and then builds the indexes, so it
 * works on a fresh file or an older one. addColumnIfMissing checks the live column list before
 * each ALTER, which makes repeated runs harmless.
 */
package com.fennodex.sensordata.data.database;

import android.database.Cursor;

import app.data.dao.DataPointDao;
import app.data.dao.SensorDao;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import migration.SchemaMigration;

public abstract class AppDatabase extends RoomDatabase {

    public abstract DataPointDao getDataPointDao();

    public abstract SensorDao getSensorDao();

    /**
     * Volatile, so a database stored by one thread is fully visible to other threads.
     */
    public static volatile AppDatabase instance;

    // Schema migrations; the last argument selects the migration step.
    public static final SchemaMigration MIGRATION_1_2 = new SchemaMigration(1, 2, 0);

    /**
     * The version pairs are consecutive, so a version-1 file steps from 1 to 2, then 2 to 3, then
     * 3 to 4.
     */
    public static final SchemaMigration MIGRATION_2_3 = new SchemaMigration(2, 3, 1);

    public static final SchemaMigration MIGRATION_3_4 = new SchemaMigration(3, 4, 2);

    public static void createTables(SupportSQLiteDatabase db) {
        // CREATE IF NOT EXISTS 保证全新安装也能执行，旧表不影响
        db.execSQL("CREATE TABLE IF NOT EXISTS `sensors` (`sensorId` TEXT NOT NULL, `name` TEXT, `workpieceName` TEXT, `standardSize` REAL, `measurementUnit` TEXT, `operator` TEXT, `color` TEXT, `upperBound` REAL, `lowerBound` REAL, `macAddress` TEXT, `isConnected` INTEGER NOT NULL DEFAULT 0, `lastConnectedTime` INTEGER NOT NULL DEFAULT 0, `rssi` INTEGER NOT NULL DEFAULT 0, `createdTime` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`sensorId`))");
        // On a fresh install both CREATE statements already include every column, so each
        // addColumnIfMissing call below finds its column and does nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batchId` INTEGER NOT NULL DEFAULT 0, `batchSequenceNumber` INTEGER NOT NULL DEFAULT 0, `sensorId` TEXT, `sequenceNumber` INTEGER NOT NULL DEFAULT 0, `timestamp` INTEGER NOT NULL DEFAULT 0, `batchTimestamp` INTEGER NOT NULL DEFAULT 0, `value` REAL NOT NULL DEFAULT 0, `standardSize` REAL, `deviation` REAL, `measurementUnit` TEXT, `upperBound` REAL, `lowerBound` REAL, `inTolerance` INTEGER NOT NULL DEFAULT 0, `mode` TEXT, `rawData` TEXT, `operator` TEXT)");

        addColumnIfMissing(db, "sensors", "workpieceName", "TEXT");
        addColumnIfMissing(db, "sensors", "standardSize", "REAL");
        addColumnIfMissing(db, "sensors", "measurementUnit", "TEXT");
        addColumnIfMissing(db, "sensors", "operator", "TEXT");
        addColumnIfMissing(db, "sensors", "color", "TEXT");
        addColumnIfMissing(db, "sensors", "upperBound", "REAL");
        addColumnIfMissing(db, "sensors", "lowerBound", "REAL");
        addColumnIfMissing(db, "sensors", "macAddress", "TEXT");
        // Every NOT NULL column carries DEFAULT 0 because SQLite refuses to add a NOT NULL column
        // without a non-null default; existing rows receive 0. Example: a sensors table without
        // isConnected gets ALTER TABLE `sensors` ADD COLUMN `isConnected` INTEGER NOT NULL DEFAULT
        // 0.
        addColumnIfMissing(db, "sensors", "isConnected", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "sensors", "lastConnectedTime", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "sensors", "rssi", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "sensors", "createdTime", "INTEGER NOT NULL DEFAULT 0");

        addColumnIfMissing(db, "data_points", "batchId", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "data_points", "batchSequenceNumber", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "data_points", "sequenceNumber", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "data_points", "batchTimestamp", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "data_points", "standardSize", "REAL");
        addColumnIfMissing(db, "data_points", "deviation", "REAL");
        addColumnIfMissing(db, "data_points", "measurementUnit", "TEXT");
        addColumnIfMissing(db, "data_points", "upperBound", "REAL");
        addColumnIfMissing(db, "data_points", "lowerBound", "REAL");
        addColumnIfMissing(db, "data_points", "inTolerance", "INTEGER NOT NULL DEFAULT 0");
        addColumnIfMissing(db, "data_points", "mode", "TEXT");
        addColumnIfMissing(db, "data_points", "rawData", "TEXT");
        addColumnIfMissing(db, "data_points", "operator", "TEXT");

        // The indexes come after the column additions because some of them use columns, such as
        // batchId, that an older table gets only from the ALTERs above.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sensors_macAddress` ON `sensors` (`macAddress`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sensors_isConnected` ON `sensors` (`isConnected`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_sensorId` ON `data_points` (`sensorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_timestamp` ON `data_points` (`timestamp`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_batchId` ON `data_points` (`batchId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_points_sensorId_timestamp` ON `data_points` (`sensorId`, `timestamp`)");
    }

    public static void addColumnIfMissing(SupportSQLiteDatabase db, String table, String column, String type) {
        try (Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)")) {
            int nameIdx = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // If the cursor has no name column, nothing ever matches and the ALTER is always
                // attempted.
                if (nameIdx >= 0 && column.equals(cursor.getString(nameIdx))) {
                    return;
                }
            }
        }
        // Reached only when no row matched. The table and column are spliced straight into the SQL
        // text, so they must be the fixed identifiers that createTables passes.
        db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + type);
    }
}
