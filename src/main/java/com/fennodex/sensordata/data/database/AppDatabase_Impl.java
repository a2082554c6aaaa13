/*
 * Concrete Room database. It registers data_points and sensors with the invalidation tracker,
 * builds a framework-backed open helper around a RoomOpenHelper, and reports no auto-migrations or
 * type converters. It hands out one lazily created DAO of each kind per database instance.
 * Its RoomOpenHelper delegate (schema version 4) creates and validates the tables through the
 * schema SQL in dialog/FragmentTask; clearAllTables empties both tables.
 */
package com.fennodex.sensordata.data.database;

import android.content.Context;

import app.data.dao.DataPointDao;
import app.data.dao.SensorDao;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dialog.FragmentTask;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile DataPointDao _dataPointDao;

  public volatile SensorDao _sensorDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so both maps are empty and only the two real tables are
    // watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "data_points","sensors");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        FragmentTask.createTables(db);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `data_points`");
        db.execSQL("DROP TABLE IF EXISTS `sensors`");
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The invalidation tracker starts here, so the table flows see every later write.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        return FragmentTask.validateTables(db);
      }
    }, "94d27357dc4198608dbb312f2280b966");
    final Context context = configuration.context;
    // Fails fast on a null context before the helper is built.
    Objects.requireNonNull(context, "context");
    final String name = configuration.name;
    // The factory must be present even though the framework helper is built directly.
    Objects.requireNonNull(configuration.sqliteOpenHelperFactory);
    return new FrameworkSQLiteOpenHelper(context, name, _openHelper, false, false);
  }

  @Override
  public final List getAutoMigrations(Map autoMigrationSpecs) {
    return new ArrayList();
  }

  @Override
  public final void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `data_points`");
      _db.execSQL("DELETE FROM `sensors`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    return new HashSet();
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO is mapped to an empty list, so neither one needs a type converter.
    _typeConvertersMap.put(DataPointDao.class, Collections.emptyList());
    _typeConvertersMap.put(SensorDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final DataPointDao getDataPointDao() {
    // Double-checked locking: the volatile read serves the common path without a lock, and the
    // second check inside the lock stops two racing callers from building two DAOs.
    if (_dataPointDao != null) {
      return _dataPointDao;
    } else {
      synchronized(this) {
        if(_dataPointDao == null) {
          _dataPointDao = new DataPointDao(this);
        }
        return _dataPointDao;
      }
    }
  }

  @Override
  public final SensorDao getSensorDao() {
    if (_sensorDao != null) {
      return _sensorDao;
    } else {
      synchronized(this) {
        if(_sensorDao == null) {
          // Same pattern as getDataPointDao, locking on the database itself.
          _sensorDao = new SensorDao(this);
        }
        return _sensorDao;
      }
    }
  }
}
