/*
 * Concrete Room database. It registers data_points and sensors with the invalidation tracker,
 * builds a framework-backed open helper around a RoomOpenHelper, and reports no auto-migrations or
 * type converters. It hands out one lazily created DAO of each kind per database instance.
 */
package com.fennodex.sensordata.data.database;

import android.content.Context;

import app.data.dao.DataPointDao;
import app.data.dao.SensorDao;

import app.dialog2.TypedHolder;

import room.DatabaseConfiguration;
import room.InvalidationTracker;
import room.RoomOpenHelper;

import util.AtResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import sqlite.SupportSQLiteOpenHelper;

import framework.FrameworkSQLiteOpenHelper;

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
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new TypedHolder(this));
    final Context context = configuration.context;
    // Fails fast on a null context before the helper is built.
    AtResponseParser.checkParameterNotNull(context, "context");
    final String name = configuration.name;
    // The factory must be present even though the framework helper is built directly.
    Objects.requireNonNull(configuration.sqliteOpenHelperFactory);
    return new FrameworkSQLiteOpenHelper(context, name, _openHelper, false, false);
  }

  @Override
  public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
    return new ArrayList();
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
