/*
 * Concrete Room database for two tables, journeys and their points, where each point row belongs
 * to a journey and is removed with it by a cascading foreign key. The open helper built in
 * createOpenHelper drives the lifecycle: it creates the schema on a fresh file, checks the stored
 * identity hash and the on-disk table layout against the expected one, and turns on foreign keys
 * and change tracking at every open. The invalidation tracker watches both tables so observers
 * learn of writes. clearAllTables empties both tables in one transaction, and the DAO getters
 * lazily build one shared DAO per database instance.
 */
package com.talvolia.journeys.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.journeys.store.JourneyDao;
import app.journeys.store.JourneyDaoImpl;
import app.journeys.store.JourneyPointDao;
import app.journeys.store.JourneyPointDaoImpl;

public final class JourneyDB_Impl extends JourneyDB {
  /**
   * Cached DAO, created on the first call to journeyDao; volatile so a thread that sees it
   * non-null also sees a fully constructed object.
   */
  public volatile JourneyDaoImpl journeyDaoImpl;

  public volatile JourneyPointDaoImpl journeyPointDaoImpl;

  // Deletes all rows from every table.
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Decides how foreign keys are kept from failing mid-clear: deferred checks on Lollipop and
    // later, switched off entirely before that.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      // In SQLite, switching foreign_keys is a no-op inside a transaction, so it has to happen
      // before beginTransaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // defer_foreign_keys resets at each commit, so it is set after the transaction begins;
      // violations are then checked only at commit, when both tables are empty.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting journeys first cascades to their points when foreign keys are on; the second
      // delete covers the case where they are off and nothing cascades.
      _db.execSQL("DELETE FROM `JourneyEntity`");
      _db.execSQL("DELETE FROM `JourneyPointEntity`");
      super.setTransactionSuccessful();
    } finally {
      // Rolls back unless setTransactionSuccessful was reached, so a failed delete leaves both
      // tables as they were.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full WAL checkpoint so the deletions reach the main file before VACUUM rebuilds
      // it; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped when the caller already holds
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tracks changes on both tables.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow tables or views, only the two table names are tracked; queries reading either
    // table are re-run when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "JourneyEntity", "JourneyPointEntity");
  }

  // Builds the open helper that creates, opens and validates the schema.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate version 2 is the schema version; the two hash strings after the delegate are what
    // the identity hash stored in room_master_table is compared with when the file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      // Creates all tables and indices.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column types and constraints here must match what onValidateSchema expects, or the next
        // open reports a schema mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `cache` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_id` ON `JourneyEntity` (`id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_idx` ON `JourneyEntity` (`idx`)");
        // The composite key (journey_id, type, idx) allows the same idx once per type within a
        // journey, so journey A may hold both (A, 0, 1) and (A, 1, 1); ON DELETE CASCADE removes a
        // journey's points with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, `idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`journey_id`, `type`, `idx`), FOREIGN KEY(`journey_id`) REFERENCES `JourneyEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_journey_id` ON `JourneyPointEntity` (`journey_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_type` ON `JourneyPointEntity` (`type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_idx` ON `JourneyPointEntity` (`idx`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash is the same value as the first hash passed to RoomOpenHelper below; the two
        // strings are identical.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf5707f9843444a99dab218546be8027')");
      }

      // Drops all tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `JourneyEntity`");
        db.execSQL("DROP TABLE IF EXISTS `JourneyPointEntity`");
        // The loop only checks that no registered callback is null, throwing NullPointerException
        // on a null entry; it calls nothing on them.
        if (JourneyDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(JourneyDB_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // As in dropAllTables, each callback is only checked for null.
        if (JourneyDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(JourneyDB_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      // Called when the database is opened.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the open connection so the base class runs its queries and transactions on it.
        JourneyDB_Impl.this.mDatabase = db;
        final SupportSQLiteDatabase _frameworkDb = db;
        // SQLite leaves foreign keys off on each new connection, so they are switched on at every
        // open; without this the cascade from journeys to points would not run.
        _frameworkDb.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking on this connection before the registered callbacks get their
        // onOpen.
        JourneyDB_Impl.this.internalInitInvalidationTracker(_frameworkDb);
        if (JourneyDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JourneyDB_Impl.this.mCallbacks.get(_i).onOpen(_frameworkDb);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares the expected schema with the one found on disk.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives name, type, not-null flag, position in the primary key (0 when not
        // part of it), default and origin; here id is key column 1.
        final HashMap<String, TableInfo.Column> _columnsJourneyEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsJourneyEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsJourneyEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsJourneyEntity.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
        _columnsJourneyEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsJourneyEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, 1));
        _columnsJourneyEntity.put("cache", new TableInfo.Column("cache", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJourneyEntity = new HashSet<TableInfo.Index>(2);
        _indicesJourneyEntity.add(new TableInfo.Index("index_JourneyEntity_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesJourneyEntity.add(new TableInfo.Index("index_JourneyEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
        final TableInfo _infoJourneyEntity = new TableInfo("JourneyEntity", _columnsJourneyEntity, _foreignKeysJourneyEntity, _indicesJourneyEntity);
        final TableInfo _existingJourneyEntity = TableInfo.read(db, "JourneyEntity");
        // The first table that differs ends validation, so a JourneyEntity mismatch is reported
        // without JourneyPointEntity being read.
        if (!_infoJourneyEntity.equals(_existingJourneyEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JourneyEntity(com.talvolia.journeys.db.JourneyEntity).\n"
                  + " Expected:\n" + _infoJourneyEntity + "\n"
                  + " Found:\n" + _existingJourneyEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsJourneyPointEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsJourneyPointEntity.put("journey_id", new TableInfo.Column("journey_id", "TEXT", true, 1, null, 1));
        // Key positions follow PRIMARY KEY(journey_id, type, idx): journey_id 1, type 2, idx 3.
        _columnsJourneyPointEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 3, null, 1));
        _columnsJourneyPointEntity.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsJourneyPointEntity.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        // address is the only column allowed to be null, matching its TEXT column without NOT
        // NULL.
        _columnsJourneyPointEntity.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsJourneyPointEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyPointEntity = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, on-delete action, on-update action, local columns and
        // referenced columns, so this reads journey_id to id with CASCADE on delete.
        _foreignKeysJourneyPointEntity.add(new TableInfo.ForeignKey("JourneyEntity", "CASCADE", "NO ACTION", Arrays.asList("journey_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJourneyPointEntity = new HashSet<TableInfo.Index>(3);
        _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_journey_id", false, Arrays.asList("journey_id"), Arrays.asList("ASC")));
        _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
        final TableInfo _infoJourneyPointEntity = new TableInfo("JourneyPointEntity", _columnsJourneyPointEntity, _foreignKeysJourneyPointEntity, _indicesJourneyPointEntity);
        final TableInfo _existingJourneyPointEntity = TableInfo.read(db, "JourneyPointEntity");
        if (!_infoJourneyPointEntity.equals(_existingJourneyPointEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JourneyPointEntity(com.talvolia.journeys.db.JourneyPointEntity).\n"
                  + " Expected:\n" + _infoJourneyPointEntity + "\n"
                  + " Found:\n" + _existingJourneyPointEntity);
        }
        // Both tables matched, so the open goes on with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step to drop Room's FTS sync triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }
    }, "cf5707f9843444a99dab218546be8027", "6264af1eb760227e9711988895d0efe9");
    final Context _context = config.context;
    final String _name = config.name;
    // A configuration without a context fails here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // noBackupDirectory(false) keeps the file in the regular database directory; a null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).noBackupDirectory(false).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist, so an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO maps to an empty list, meaning neither needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(JourneyDao.class, Collections.emptyList());
    _typeConvertersMap.put(JourneyPointDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public JourneyDao journeyDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two racing threads from each creating one, so every caller
    // gets the same instance.
    if (journeyDaoImpl != null) {
      return journeyDaoImpl;
    } else {
      synchronized(this) {
        if(journeyDaoImpl == null) {
          journeyDaoImpl = new JourneyDaoImpl(this);
        }
        return journeyDaoImpl;
      }
    }
  }

  @Override
  public JourneyPointDao journeyPointDao() {
    // Same lazy, lock-guarded creation as journeyDao, for the point DAO.
    if (journeyPointDaoImpl != null) {
      return journeyPointDaoImpl;
    } else {
      synchronized(this) {
        if(journeyPointDaoImpl == null) {
          journeyPointDaoImpl = new JourneyPointDaoImpl(this);
        }
        return journeyPointDaoImpl;
      }
    }
  }
}
