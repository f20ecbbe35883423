/*
 * Room implementation of DataBase at schema version 3 with two tables, m_version and m_setting.
 * createOpenHelper supplies the open callback, which creates both tables and Room's master table
 * in a new file. On open, the callback checks that each table matches its expected TableInfo and
 * hands the database to the invalidation tracker. The DAO getters build their implementations once
 * per database and share them afterwards. clearAllTables deletes both tables' rows in one
 * transaction and then compacts the file.
 */
package com.jalvitro.sussmileandroid.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBase_Impl extends DataBase {
  // volatile so a DAO built under the lock is visible to readers that skip the lock.
  private volatile VersionDao _versionDao;

  private volatile SettingDao _settingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version. The hash strings passed after the delegate identify this schema and
    // are checked against the value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns and types here must agree with onValidateSchema: int fields are NOT NULL, text
        // fields are nullable, and id autoincrements.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `m_version` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ver_cd` INTEGER NOT NULL, `ver_name` TEXT, `ver_description` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `m_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ht_id` TEXT, `place_cd` TEXT, `bd_address` TEXT, `pp_position` INTEGER NOT NULL, `pp_detach` INTEGER NOT NULL, `pp_density` INTEGER NOT NULL, `base_url` TEXT, `use_scanner` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema's identity hash under the fixed row id 42 so that a later open can
        // compare against it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '892675af5546700231c01666b90784ed')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: both tables are dropped, and each registered callback is
        // then notified through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `m_version`");
        _db.execSQL("DROP TABLE IF EXISTS `m_setting`");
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
        // mDatabase is set and the invalidation tracker is initialised before user callbacks run,
        // so both are ready by the time callbacks see the database.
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
        // Removes full-text sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the type, a not-null flag, the position in the primary key
        // (1 for id, 0 otherwise) and no default. The table read from disk must equal this
        // description exactly, or validation fails with the Expected/Found text.
        final HashMap<String, TableInfo.Column> _columnsMVersion = new HashMap<String, TableInfo.Column>(4);
        _columnsMVersion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMVersion.put("ver_cd", new TableInfo.Column("ver_cd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMVersion.put("ver_name", new TableInfo.Column("ver_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMVersion.put("ver_description", new TableInfo.Column("ver_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMVersion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMVersion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMVersion = new TableInfo("m_version", _columnsMVersion, _foreignKeysMVersion, _indicesMVersion);
        final TableInfo _existingMVersion = TableInfo.read(_db, "m_version");
        if (! _infoMVersion.equals(_existingMVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "m_version(com.jalvitro.sussmileandroid.model.Version).\n"
                  + " Expected:\n" + _infoMVersion + "\n"
                  + " Found:\n" + _existingMVersion);
        }
        final HashMap<String, TableInfo.Column> _columnsMSetting = new HashMap<String, TableInfo.Column>(9);
        _columnsMSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("ht_id", new TableInfo.Column("ht_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("place_cd", new TableInfo.Column("place_cd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("bd_address", new TableInfo.Column("bd_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("pp_position", new TableInfo.Column("pp_position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("pp_detach", new TableInfo.Column("pp_detach", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("pp_density", new TableInfo.Column("pp_density", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("base_url", new TableInfo.Column("base_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMSetting.put("use_scanner", new TableInfo.Column("use_scanner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMSetting = new TableInfo("m_setting", _columnsMSetting, _foreignKeysMSetting, _indicesMSetting);
        final TableInfo _existingMSetting = TableInfo.read(_db, "m_setting");
        if (! _infoMSetting.equals(_existingMSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "m_setting(com.jalvitro.sussmileandroid.model.Setting).\n"
                  + " Expected:\n" + _infoMSetting + "\n"
                  + " Found:\n" + _existingMSetting);
        }
        // Both tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "892675af5546700231c01666b90784ed", "403b8322b57f38b4702db495adcba027");
    // The helper comes from the configuration's factory with the database name and the callback
    // above, so create, open and validate all go through it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow or view tables, so only the two real tables are tracked for change notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "m_version","m_setting");
  }

  @Override
  public void clearAllTables() {
    // The assertion throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `m_version`");
      _db.execSQL("DELETE FROM `m_setting`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs. VACUUM follows only when no outer
      // transaction is open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VersionDao versionDao() {
    // Double-checked lazy creation: later callers skip the lock, and the second null check under
    // the lock stops two threads from building separate DAO objects.
    if (_versionDao != null) {
      return _versionDao;
    } else {
      synchronized(this) {
        if(_versionDao == null) {
          _versionDao = new VersionDao_Impl(this);
        }
        return _versionDao;
      }
    }
  }

  @Override
  public SettingDao settingDao() {
    // Same lazy, locked creation as versionDao, so one SettingDao_Impl is shared per database.
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }
}
