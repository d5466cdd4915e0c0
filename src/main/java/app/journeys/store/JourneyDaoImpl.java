/*
 * Implements JourneyDao over a Room database by binding SQL by hand against the JourneyEntity
 * table. One insertion adapter and one update adapter are built once in the constructor and
 * reused, while each read acquires its own pooled RoomSQLiteQuery. Writes and reads share one
 * Converters instance, so a CacheType is stored and read back through the same integer mapping.
 * findById reads once on the calling thread, while the two observe methods return LiveData that
 * reruns its query whenever the invalidation tracker reports a change to JourneyEntity. insert and
 * update each open their own transaction, which nests inside any transaction the caller already
 * holds.
 */
package app.journeys.store;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;


import converters.Converters;
import model.Journey;
import prepare.PreparedJourney;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JourneyDaoImpl extends JourneyDao {
  /**
   * Database used for every query, transaction and invalidation-tracker subscription in this DAO.
   */
  public final RoomDatabase __db;

  /**
   * Built once and reused by insert, so its compiled statement is shared across calls.
   */
  public final EntityInsertionAdapter __insertionAdapterOfJourneyEntity;

  /**
   * Maps CacheType to and from the nullable integer stored in the cache column, for both writes
   * and reads.
   */
  public final Converters __converters = new Converters();

  /**
   * Built once and reused by update; it binds seven parameters, the last being the WHERE id.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfJourneyEntity;

  public JourneyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJourneyEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key is deleted and replaced,
        // not rejected.
        return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`,`cache`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object item) {
        final JourneyEntity value = (JourneyEntity) item;
        // Positions 1 to 6 follow the column list in createQuery; null strings are bound as SQL
        // NULL instead of throwing.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // distance, duration and sortIndex are primitives, so they are always bound and never
        // NULL; sortIndex fills the idx column.
        stmt.bindDouble(3, value.distance);
        stmt.bindLong(4, value.duration);
        stmt.bindLong(5, value.sortIndex);
        final Integer _tmp;
        // A null from the converter is stored as NULL, and a row with NULL cache is never matched
        // by observeByCacheType.
        _tmp = __converters.cacheTypeToInt(value.cacheType);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    new AtomicBoolean(false);
    this.__updateAdapterOfJourneyEntity = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, but the WHERE uses the same id as the SET, so a row's id
        // never changes; if no row has that id, nothing is updated.
        return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ?,`cache` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object item) {
        final JourneyEntity value = (JourneyEntity) item;
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.distance);
        stmt.bindLong(4, value.duration);
        stmt.bindLong(5, value.sortIndex);
        final Integer _tmp;
        _tmp = __converters.cacheTypeToInt(value.cacheType);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // Position 7 repeats the id for the WHERE clause; a null id binds NULL, which matches no
        // row.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.id);
        }
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public JourneyEntity findById(final String journeyId) {
    final String _sql = "SELECT * FROM JourneyEntity WHERE id=?";
    // Acquires a pooled query with one argument slot; the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and because id=NULL is never true in SQL, the method then returns
    // null.
    if (journeyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, journeyId);
    }
    // Throws if called inside a suspending transaction, where this blocking read is not allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so a schema without any one of these six columns throws
      // here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSortIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
      final int _cursorIndexOfCacheType = CursorUtil.getColumnIndexOrThrow(_cursor, "cache");
      final JourneyEntity _result;
      // Only the first row is read; any further rows with the same id are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpSortIndex;
        _tmpSortIndex = _cursor.getLong(_cursorIndexOfSortIndex);
        final Integer _tmp;
        // The cache column may be NULL, so it is read into a nullable Integer before the converter
        // turns it into a CacheType.
        if (_cursor.isNull(_cursorIndexOfCacheType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfCacheType);
        }
        final CacheType _tmpCacheType;
        _tmpCacheType = __converters.intToCacheType(_tmp);
        // Constructor argument order matches the columns, with idx passed as sortIndex.
        _result = new JourneyEntity(_tmpId,_tmpName,_tmpDistance,_tmpDuration,_tmpSortIndex,_tmpCacheType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled query are released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<JourneyEntity> observeById(final String journeyId) {
    final String _sql = "SELECT * FROM JourneyEntity WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (journeyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, journeyId);
    }
    // Watches only the JourneyEntity table; the false flag means the callable runs outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"JourneyEntity"}, false, new Callable<JourneyEntity>() {
      @Override
      public JourneyEntity call() throws Exception {
        // Runs on the tracker's background executor each time the LiveData is active and the table
        // has changed; a missing row produces a null value.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfSortIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfCacheType = CursorUtil.getColumnIndexOrThrow(_cursor, "cache");
          final JourneyEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpSortIndex;
            _tmpSortIndex = _cursor.getLong(_cursorIndexOfSortIndex);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfCacheType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfCacheType);
            }
            final CacheType _tmpCacheType;
            _tmpCacheType = __converters.intToCacheType(_tmp);
            _result = new JourneyEntity(_tmpId,_tmpName,_tmpDistance,_tmpDuration,_tmpSortIndex,_tmpCacheType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement must survive for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<JourneyEntity>> observeByCacheType(final CacheType cacheType) {
    // With idx values 5, 2 and 9, the list comes out as 9, 5, 2.
    final String _sql = "SELECT * FROM JourneyEntity WHERE cache=? ORDER BY idx DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    // A null from the converter binds NULL, and cache=NULL matches no row, so the LiveData then
    // emits an empty list.
    _tmp = __converters.cacheTypeToInt(cacheType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"JourneyEntity"}, false, new Callable<List<JourneyEntity>>() {
      @Override
      public List<JourneyEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfSortIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfCacheType = CursorUtil.getColumnIndexOrThrow(_cursor, "cache");
          // Presized to the row count so the list never grows while rows are added.
          final List<JourneyEntity> _result = new ArrayList<JourneyEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so an empty result skips the loop and an empty
          // list is returned.
          while(_cursor.moveToNext()) {
            final JourneyEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpSortIndex;
            _tmpSortIndex = _cursor.getLong(_cursorIndexOfSortIndex);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCacheType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCacheType);
            }
            final CacheType _tmpCacheType;
            _tmpCacheType = __converters.intToCacheType(_tmp_1);
            _item = new JourneyEntity(_tmpId,_tmpName,_tmpDistance,_tmpDuration,_tmpSortIndex,_tmpCacheType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insert(final JourneyEntity journey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfJourneyEntity.insert(journey);
      // Marked successful only after the insert returns; if insert throws, endTransaction rolls it
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final JourneyEntity journey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once; a missing id changes zero rows and does not throw.
      __updateAdapterOfJourneyEntity.handle(journey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PreparedJourney prepareJourney(final Journey journey, final Map point_data) throws IOException {
    throw new UnsupportedOperationException();
  }
}
