/*
 * Supplies Room with the open helper, invalidation tracker and DAO for AppDatabase. The
 * RoomOpenHelper delegate creates the State table and the master table on first open, checks on
 * each open that the State table on disk matches the expected columns, and forwards create, open
 * and destructive-migration events to the registered callbacks. IDENTITY_HASH is written at
 * creation and passed to RoomOpenHelper to compare with the stored hash. stateDao hands out a
 * single StateDao_Impl per database instance.
 */
package org.quavero.app.safe.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.quavero.app.safe.db.dao.StateDao;
import org.quavero.app.safe.db.dao.StateDao_Impl;

/**
 * The Room database behind AppDatabase, in the form Room 2.2.5's compiler generates (the build
 * runs no annotation processor): Room.databaseBuilder(..).build() finds this class by the name
 * AppDatabase_Impl. Version 1 holds one table, State, with the columns StateDao_Impl reads and
 * writes.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Stands in for the hash Room derives from the schema; it must change with the schema, or an
   * existing database of the old schema fails Room's integrity check.
   */
  private static final String IDENTITY_HASH = "e982afd0b5d48452633eaae7f603a98a";

  private volatile StateDao _stateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. A file at another version must go through migrations, or through
    // dropAllTables and createAllTables when destructive fallback is allowed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Names and types here must match onValidateSchema and what StateDao_Impl reads. Only id,
        // latitude and longitude are NOT NULL, which matches the primitive fields of State.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `State` (`id` INTEGER NOT NULL, `state_two_letter_code` TEXT, `state_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `country_two_letter_code` TEXT, `countryName` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row holding the hash, which is read back
        // on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only State is dropped here. The master table stays, and createAllTables overwrites its
        // row.
        _db.execSQL("DROP TABLE IF EXISTS `State`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened connection for RoomDatabase, then lets the invalidation tracker prepare
        // on it before any user callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsState = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, SQL type, not-null, position in the primary key (1 for id, 0 for
        // the others), default value and source.
        _columnsState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("state_two_letter_code", new TableInfo.Column("state_two_letter_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("state_name", new TableInfo.Column("state_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("country_two_letter_code", new TableInfo.Column("country_two_letter_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsState.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoState = new TableInfo("State", _columnsState, _foreignKeysState, _indicesState);
        // TableInfo.read inspects the table as it exists in the file. Any difference in columns,
        // foreign keys or indices fails the open with the Expected/Found text below.
        final TableInfo _existingState = TableInfo.read(_db, "State");
        if (! _infoState.equals(_existingState)) {
          return new RoomOpenHelper.ValidationResult(false, "State(org.quavero.app.safe.db.entity.State).\n"
                  + " Expected:\n" + _infoState + "\n"
                  + " Found:\n" + _existingState);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // A null configuration.name gives an in-memory database, and a non-null one names the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only State is
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "State");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Runs inside a transaction, so the rows are removed all at once or not at all.
      _db.execSQL("DELETE FROM `State`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint copies pending pages into the main file.
      // VACUUM then shrinks the file, but SQLite refuses it inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StateDao stateDao() {
    // With a volatile field and a recheck under the lock, racing threads still create at most one
    // StateDao_Impl. Once it is set, the first read skips the lock.
    if (_stateDao != null) {
      return _stateDao;
    } else {
      synchronized(this) {
        if(_stateDao == null) {
          _stateDao = new StateDao_Impl(this);
        }
        return _stateDao;
      }
    }
  }
}
