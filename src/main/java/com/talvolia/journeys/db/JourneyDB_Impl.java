package com.talvolia.journeys.db;

import android.content.Context;

import app.scan.b0_2;
import app.scan.j_2;
import app.scan.q_2;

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
  public volatile JourneyDaoImpl journeyDaoImpl;

  public volatile JourneyPointDaoImpl journeyPointDaoImpl;

  // Deletes all rows from every table.
  @Override
  public void d() {
    this.a();
    final e1.c_2 _db = this.d.v0();
    // Below Lollipop, foreign keys are switched off for the whole clear instead of deferred, and
    // switched back on in finally.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.q("PRAGMA foreign_keys = FALSE");
      }
      super.c();
      if (_supportsDeferForeignKeys) {
        _db.q("PRAGMA defer_foreign_keys = TRUE");
      }
      // Both tables are emptied by name because ON DELETE CASCADE does not fire while foreign_keys
      // is off; with checks deferred or off, the delete order does not matter.
      _db.q("DELETE FROM `JourneyEntity`");
      _db.q("DELETE FROM `JourneyPointEntity`");
      super.q();
    } finally {
      super.l();
      // Runs even if a delete throws, so foreign keys are never left off.
      if (!_supportsDeferForeignKeys) {
        _db.q("PRAGMA foreign_keys = TRUE");
      }
      // wal_checkpoint(FULL) returns a result row that is not needed, so it is closed at once.
      _db.x0("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction; it is skipped whenever _db.M() is true.
      if (!_db.M()) {
        _db.q("VACUUM");
      }
    }
  }

  // Tracks changes on both tables.
  @Override
  public q_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The shadow-table and view maps are empty, so only these two table names are passed.
    return new q_2(this, _shadowTablesMap, _viewTables, "JourneyEntity", "JourneyPointEntity");
  }

  // Builds the open helper that creates, opens and validates the schema.
  @Override
  public e1.d_2 f(j_2 config) {
    final b0_2 _openCallback = new b0_2(config, new b0_2.a_2(2) {
      // Creates all tables and indices.
      @Override
      public void a(e1.c_2 db) {
        // Each statement uses IF NOT EXISTS, so running it against tables that already exist does
        // not fail.
        db.q("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `cache` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.q("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_id` ON `JourneyEntity` (`id`)");
        db.q("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_idx` ON `JourneyEntity` (`idx`)");
        db.q("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, `idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`journey_id`, `type`, `idx`), FOREIGN KEY(`journey_id`) REFERENCES `JourneyEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.q("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_journey_id` ON `JourneyPointEntity` (`journey_id`)");
        db.q("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_type` ON `JourneyPointEntity` (`type`)");
        db.q("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_idx` ON `JourneyPointEntity` (`idx`)");
        db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash is the same value as the first hash passed to b0_2 below; the two
        // strings are identical.
        db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf5707f9843444a99dab218546be8027')");
      }

      // Drops all tables.
      @Override
      public void b(e1.c_2 db) {
        db.q("DROP TABLE IF EXISTS `JourneyEntity`");
        db.q("DROP TABLE IF EXISTS `JourneyPointEntity`");
        if (JourneyDB_Impl.this.g != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull(JourneyDB_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void c() {
        if (JourneyDB_Impl.this.g != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull(JourneyDB_Impl.this.g.get(_i));
          }
        }
      }

      // Called when the database is opened.
      @Override
      public void d(e1.c_2 db) {
        JourneyDB_Impl.this.a = db;
        final f1.a_2 _frameworkDb = (f1.a_2) db;
        // SQLite starts each connection with foreign keys off, so ON DELETE CASCADE from
        // JourneyEntity to its points only works because this runs on every open, before m() and
        // the g callbacks.
        _frameworkDb.q("PRAGMA foreign_keys = ON");
        JourneyDB_Impl.this.m(_frameworkDb);
        if (JourneyDB_Impl.this.g != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.g.size(); _i < _size; _i++) {
            JourneyDB_Impl.this.g.get(_i).a(_frameworkDb);
          }
        }
      }

      @Override
      public void e() {
      }

      // Compares the expected schema with the one found on disk.
      @Override
      public b0_2.b_2 g(e1.c_2 db) {
        // Each descriptor's fourth argument is the column's position in the primary key, 0 when
        // outside it: id is 1 here.
        final HashMap<String, d1.d_2.a_2> _columnsJourneyEntity = new HashMap<String, d1.d_2.a_2>(6);
        _columnsJourneyEntity.put("id", new d1.d_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsJourneyEntity.put("name", new d1.d_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsJourneyEntity.put("distance", new d1.d_2.a_2("distance", "REAL", true, 0, null, 1));
        _columnsJourneyEntity.put("duration", new d1.d_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsJourneyEntity.put("idx", new d1.d_2.a_2("idx", "INTEGER", true, 0, null, 1));
        _columnsJourneyEntity.put("cache", new d1.d_2.a_2("cache", "INTEGER", true, 0, null, 1));
        final HashSet<d1.d_2.b_2> _foreignKeysJourneyEntity = new HashSet<d1.d_2.b_2>(0);
        final HashSet<d1.d_2.d_3> _indicesJourneyEntity = new HashSet<d1.d_2.d_3>(2);
        _indicesJourneyEntity.add(new d1.d_2.d_3("index_JourneyEntity_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesJourneyEntity.add(new d1.d_2.d_3("index_JourneyEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
        final d1.d_2 _infoJourneyEntity = new d1.d_2("JourneyEntity", _columnsJourneyEntity, _foreignKeysJourneyEntity, _indicesJourneyEntity);
        final d1.d_2 _existingJourneyEntity = d1.d_2.a(db, "JourneyEntity");
        // Returns on the first mismatch, so JourneyPointEntity is only checked once JourneyEntity
        // matches; the message shows both the expected and the found layout.
        if (!_infoJourneyEntity.equals(_existingJourneyEntity)) {
          return new b0_2.b_2(false, "JourneyEntity(com.talvolia.journeys.db.JourneyEntity).\n"
                  + " Expected:\n" + _infoJourneyEntity + "\n"
                  + " Found:\n" + _existingJourneyEntity);
        }
        final HashMap<String, d1.d_2.a_2> _columnsJourneyPointEntity = new HashMap<String, d1.d_2.a_2>(6);
        // Positions follow PRIMARY KEY(journey_id, type, idx): journey_id 1, type 2, idx 3.
        _columnsJourneyPointEntity.put("journey_id", new d1.d_2.a_2("journey_id", "TEXT", true, 1, null, 1));
        _columnsJourneyPointEntity.put("idx", new d1.d_2.a_2("idx", "INTEGER", true, 3, null, 1));
        _columnsJourneyPointEntity.put("lat", new d1.d_2.a_2("lat", "REAL", true, 0, null, 1));
        _columnsJourneyPointEntity.put("lng", new d1.d_2.a_2("lng", "REAL", true, 0, null, 1));
        // address is the only column allowed to be null, matching the CREATE TABLE text.
        _columnsJourneyPointEntity.put("address", new d1.d_2.a_2("address", "TEXT", false, 0, null, 1));
        _columnsJourneyPointEntity.put("type", new d1.d_2.a_2("type", "INTEGER", true, 2, null, 1));
        final HashSet<d1.d_2.b_2> _foreignKeysJourneyPointEntity = new HashSet<d1.d_2.b_2>(1);
        // The delete rule comes before the update rule here, the reverse of the order in the
        // CREATE TABLE text.
        _foreignKeysJourneyPointEntity.add(new d1.d_2.b_2("JourneyEntity", "CASCADE", "NO ACTION", Arrays.asList("journey_id"), Arrays.asList("id")));
        final HashSet<d1.d_2.d_3> _indicesJourneyPointEntity = new HashSet<d1.d_2.d_3>(3);
        _indicesJourneyPointEntity.add(new d1.d_2.d_3("index_JourneyPointEntity_journey_id", false, Arrays.asList("journey_id"), Arrays.asList("ASC")));
        _indicesJourneyPointEntity.add(new d1.d_2.d_3("index_JourneyPointEntity_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        _indicesJourneyPointEntity.add(new d1.d_2.d_3("index_JourneyPointEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
        final d1.d_2 _infoJourneyPointEntity = new d1.d_2("JourneyPointEntity", _columnsJourneyPointEntity, _foreignKeysJourneyPointEntity, _indicesJourneyPointEntity);
        final d1.d_2 _existingJourneyPointEntity = d1.d_2.a(db, "JourneyPointEntity");
        if (!_infoJourneyPointEntity.equals(_existingJourneyPointEntity)) {
          return new b0_2.b_2(false, "JourneyPointEntity(com.talvolia.journeys.db.JourneyPointEntity).\n"
                  + " Expected:\n" + _infoJourneyPointEntity + "\n"
                  + " Found:\n" + _existingJourneyPointEntity);
        }
        return new b0_2.b_2(true, null);
      }

      @Override
      public void f(e1.c_2 db) {
        d1.c_2.a(db);
      }
    }, "cf5707f9843444a99dab218546be8027", "6264af1eb760227e9711988895d0efe9");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context fails here with IllegalArgumentException, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final e1.d_2.b_2 _sqliteConfig = new e1.d_2.b_2(_context, _name, _openCallback, false);
    final e1.d_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<c1.b_2> g() {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends c1.a_2>> h() {
    return new HashSet<Class<? extends c1.a_2>>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> i() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Both DAOs are listed with no type converters.
    _typeConvertersMap.put(JourneyDao.class, Collections.emptyList());
    _typeConvertersMap.put(JourneyPointDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public JourneyDao journeyDao() {
    // The volatile field lets the unlocked read see only a fully built DAO; the second null check
    // under the lock keeps two threads from each creating one.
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
    // Same double-checked creation as journeyDao(): at most one JourneyPointDaoImpl per database
    // object.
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
