/*
 * Implements JourneyPointDao for the JourneyPointEntity table, splitting each journey's points by
 * the stored type column: rows with type 3 form the route, and rows with any other non-null type
 * count as other points. Each split has a matching delete, a one-shot find and a LiveData observe,
 * all filtered by journey_id and returned in ascending idx order. The two deletes reuse shared
 * compiled statements made in the constructor, inserts go through one adapter, and one
 * PointTypeConverters instance maps PointType to and from the integer column.
 * SyncJourneyPointsTask combines find, delete and insertPoints to replace one split at a time.
 */
package app.journeys.store;

import androidx.room.EntityInsertionAdapter;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;


import lookup.Batch;
import lookup.Lookup;
import lookup.ObjectLookup;
import query.Query;
import track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JourneyPointDaoImpl extends JourneyPointDao {
  /**
   * Database used for every statement, transaction and invalidation-tracker subscription here.
   */
  public final RoomDatabase __db;
  
  /**
   * Reusable compiled statement for deleting a journey's type 3 rows.
   */
  public final DeleteRoutePointsQuery __preparedStmtOfDeleteRoutePoints;
  
  /**
   * Reusable compiled statement for deleting a journey's rows whose type is not 3.
   */
  public final DeleteOtherPointsQuery __preparedStmtOfDeleteOtherPoints;

  /**
   * Shared by every insertPoints call; it binds and executes each point in turn.
   */
  public final EntityInsertionAdapter __insertionAdapterOfJourneyPointEntity;

  /**
   * Maps PointType to the integer in the type column when writing and back when reading.
   */
  public final PointTypeConverters __pointTypeConverters = new PointTypeConverters();

  public JourneyPointDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJourneyPointEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a point that clashes on a unique or primary key overwrite the stored
        // row instead of failing the batch.
        return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object item) {
        final JourneyPointEntity value = (JourneyPointEntity) item;
        // Binding positions 1 to 6 follow the column list; a null journeyId or address is stored
        // as NULL.
        if (value.journeyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.journeyId);
        }
        // idx is a primitive and is always bound; it decides the ascending order the reads return.
        stmt.bindLong(2, value.idx);
        stmt.bindDouble(3, value.lat);
        stmt.bindDouble(4, value.lng);
        if (value.address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.address);
        }
        final Integer _tmp;
        // The converter's integer decides which split the row falls into: 3 puts it among route
        // points, NULL puts it in neither.
        _tmp = __pointTypeConverters.pointTypeToInt(value.type);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    // Each delete statement is built once here and then borrowed and returned on every call.
    this.__preparedStmtOfDeleteRoutePoints = new DeleteRoutePointsQuery(__db);
    this.__preparedStmtOfDeleteOtherPoints = new DeleteOtherPointsQuery(__db);
  }

  @Override
  public void deleteRoutePoints(final String journeyId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if the shared one is in use,
    // so it must be given back through release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoutePoints.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction opens; a null id binds NULL, and since
    // journey_id=NULL matches nothing, no row is deleted.
    if (journeyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, journeyId);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is not used; deleting zero rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is given back whether the delete committed
      // or threw.
      __preparedStmtOfDeleteRoutePoints.release(_stmt);
    }
  }

  @Override
  public void deleteOtherPoints(final String journeyId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOtherPoints.acquire();
    int _argIndex = 1;
    if (journeyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, journeyId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOtherPoints.release(_stmt);
    }
  }

  @Override
  public LiveData<List<JourneyPointEntity>> observeRoutePoints(final String journeyId) {
    // Rows come back in ascending idx order, so idx values 4, 1 and 7 arrive as 1, 4, 7.
    final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (journeyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, journeyId);
    }
    // Invalidation is tracked per table, so any write to JourneyPointEntity, even for another
    // journey, reruns this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"JourneyPointEntity"}, false, new Callable<List<JourneyPointEntity>>() {
      @Override
      public List<JourneyPointEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // Presized to the cursor's row count; a journey with no matching rows yields an empty
          // list, not null.
          final List<JourneyPointEntity> _result = new ArrayList<JourneyPointEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JourneyPointEntity _item;
            final String _tmpJourneyId;
            if (_cursor.isNull(_cursorIndexOfJourneyId)) {
              _tmpJourneyId = null;
            } else {
              _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
            }
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            final PointType _tmpType;
            _tmpType = __pointTypeConverters.intToPointType(_tmp);
            // The constructor takes type second, which differs from the column order used for
            // binding, so argument order matters here.
            _item = new JourneyPointEntity(_tmpJourneyId,_tmpType,_tmpIdx,_tmpLat,_tmpLng,_tmpAddress);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, while the statement is kept for the next rerun.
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
  public LiveData<List<JourneyPointEntity>> observeOtherPoints(final String journeyId) {
    final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (journeyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, journeyId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"JourneyPointEntity"}, false, new Callable<List<JourneyPointEntity>>() {
      @Override
      public List<JourneyPointEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<JourneyPointEntity> _result = new ArrayList<JourneyPointEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JourneyPointEntity _item;
            final String _tmpJourneyId;
            if (_cursor.isNull(_cursorIndexOfJourneyId)) {
              _tmpJourneyId = null;
            } else {
              _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
            }
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            final PointType _tmpType;
            _tmpType = __pointTypeConverters.intToPointType(_tmp);
            _item = new JourneyPointEntity(_tmpJourneyId,_tmpType,_tmpIdx,_tmpLat,_tmpLng,_tmpAddress);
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
  public List<JourneyPointEntity> findRoutePoints(final String journeyId) {
    final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (journeyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, journeyId);
    }
    // Throws if called inside a suspending transaction, where this blocking read is not allowed.
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as returned, with no copy made first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
      final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<JourneyPointEntity> _result = new ArrayList<JourneyPointEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JourneyPointEntity _item;
        final String _tmpJourneyId;
        if (_cursor.isNull(_cursorIndexOfJourneyId)) {
          _tmpJourneyId = null;
        } else {
          _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
        }
        final long _tmpIdx;
        _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfType);
        }
        final PointType _tmpType;
        _tmpType = __pointTypeConverters.intToPointType(_tmp);
        _item = new JourneyPointEntity(_tmpJourneyId,_tmpType,_tmpIdx,_tmpLat,_tmpLng,_tmpAddress);
        _result.add(_item);
      }
      // The result's size is what SyncJourneyPointsTask compares against its incoming list.
      return _result;
    } finally {
      // Cursor and pooled query are both released here, because this statement is used only once.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<JourneyPointEntity> findOtherPoints(final String journeyId) {
    final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (journeyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, journeyId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
      final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<JourneyPointEntity> _result = new ArrayList<JourneyPointEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JourneyPointEntity _item;
        final String _tmpJourneyId;
        if (_cursor.isNull(_cursorIndexOfJourneyId)) {
          _tmpJourneyId = null;
        } else {
          _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
        }
        final long _tmpIdx;
        _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfType);
        }
        final PointType _tmpType;
        _tmpType = __pointTypeConverters.intToPointType(_tmp);
        _item = new JourneyPointEntity(_tmpJourneyId,_tmpType,_tmpIdx,_tmpLat,_tmpLng,_tmpAddress);
        _result.add(_item);
      }
      // SyncJourneyPointsTask compares the size of this list to decide whether to replace a
      // journey's other points.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertPoints(final List<JourneyPointEntity> points) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes each point in list order; an empty list inserts nothing but
      // still commits an empty transaction.
      __insertionAdapterOfJourneyPointEntity.insert(points);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Lookup queryByKey(final Query query, final String key) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Batch queryBatch(final Query query, final List requests) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ObjectLookup queryByObject(final Query query, final Object item) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void insertTrack(final Track track) {
    throw new UnsupportedOperationException();
  }
}
