/*
 * Stores and loads users as UserEntity rows mapped to and from Participant2 objects. Every read
 * maps columns the same way: id, name and the three integer flags go to the constructor, then
 * avatar_url, initials and short_name are assigned to fields. Blocking reads and writes first
 * check that the thread is not inside a suspending transaction. Writes run one transaction per
 * call through the insert, delete and update adapters. The observe methods give Room a callable
 * that it re-runs whenever UserEntity changes.
 */
package app.dialog;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserDaoImpl implements UserDao {
    /**
     * All three adapters share the database used for the queries, so their statements join the
     * transactions opened here.
     */
    public final UserDeleteAdapter __deletionAdapterOfUserEntity;
    public final RoomDatabase __db;
    public final UserInsertAdapter __insertionAdapterOfUserEntity;
    public final UserUpdateAdapter __updateAdapterOfUserEntity;

    public UserDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfUserEntity = new UserInsertAdapter(roomDatabase);
        this.__deletionAdapterOfUserEntity = new UserDeleteAdapter(roomDatabase);
        this.__updateAdapterOfUserEntity = new UserUpdateAdapter(roomDatabase);
    }

    @Override
    public final Participant2 getUserById(String str) {
        Participant2 participant2;
        String str2 = str;
        // Looks up one user by id. A null id is bound as NULL, and because id=NULL is never true
        // in SQL, the method then returns null.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE id=?", 1);
        if (str2 == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str2);
        }
        // Room throws here when the thread is inside a suspending transaction, so the check comes
        // before the query runs.
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false);
        try {
            // Columns are looked up by name, so the method throws if any of these columns is
            // missing from the result.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "avatar_url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "initials");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "is_online");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_me");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_bot");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "short_name");
            // Only the first row is read. When no row matches, the method returns null rather than
            // throwing.
            if (query.moveToFirst()) {
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                // Flags are integer columns read as true when non-zero. Example: is_online 1,
                // is_me 0 and is_bot 0 give true, false and false.
                app.dialog.Participant2 participant22 = new app.dialog.Participant2(string, string2, query.getInt(columnIndexOrThrow5) != 0, query.getInt(columnIndexOrThrow6) != 0, query.getInt(columnIndexOrThrow7) != 0);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                participant22.pictureUrl = string3;
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                participant22.initial = string4;
                participant22.shortName = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                participant2 = participant22;
            } else {
                participant2 = null;
            }
            return participant2;
        } finally {
            // The cursor is closed and the pooled query released on every exit path, including a
            // throw while reading.
            query.close();
            acquire.release();
        }
    }

    @Override
    public final LiveData<Participant2> observeUserById(String str) {
        // The bound query outlives this call: the callable re-runs it each time UserEntity changes
        // and releases it only in finalize.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE id=?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Only UserEntity is watched, and invalidation is per table, so the LiveData re-queries on
        // any write to that table, even a write to other users' rows. The callable runs outside a
        // transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"UserEntity"}, false, new Callable<app.dialog.Participant2>() {
            @Override
            public void finalize() {
                acquire.release();
            }

            @Override
            public app.dialog.Participant2 call() {
                // Stays null when the id has no row, so observers receive null until such a row is
                // written.
                app.dialog.Participant2 participant2 = null;
                // Each re-run opens a fresh cursor from the same bound query.
                Cursor query = DBUtil.query(UserDaoImpl.this.__db, acquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "avatar_url");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "initials");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "is_online");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_me");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_bot");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "short_name");
                    if (query.moveToFirst()) {
                        String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                        app.dialog.Participant2 participant22 = new app.dialog.Participant2(string, string2, query.getInt(columnIndexOrThrow5) != 0, query.getInt(columnIndexOrThrow6) != 0, query.getInt(columnIndexOrThrow7) != 0);
                        String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        participant22.pictureUrl = string3;
                        String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                        participant22.initial = string4;
                        participant22.shortName = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                        participant2 = participant22;
                    }
                    return participant2;
                } finally {
                    // Only the cursor is closed here; the query stays bound for the next re-run.
                    query.close();
                }
            }
        });
    }

    @Override
    public final List<Participant2> getOtherUsers() {
        // Takes no arguments: the filter is fixed to rows whose is_me and is_bot are both 0,
        // sorted by name. Example: a row with is_me 1 is left out even when is_bot is 0.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE is_me=0 AND is_bot=0 ORDER BY name", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "avatar_url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "initials");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "is_online");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_me");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_bot");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "short_name");
            // The list is presized to the row count. With no matching users it is empty, never
            // null.
            ArrayList<Participant2> arrayList = new ArrayList<>(query.getCount());
            // Each row builds a new Participant2 with the same column mapping as getUserById.
            while (query.moveToNext()) {
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                app.dialog.Participant2 participant2 = new app.dialog.Participant2(string, string2, query.getInt(columnIndexOrThrow5) != 0, query.getInt(columnIndexOrThrow6) != 0, query.getInt(columnIndexOrThrow7) != 0);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                participant2.pictureUrl = string3;
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                participant2.initial = string4;
                participant2.shortName = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                arrayList.add(participant2);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public final LiveData<List<Participant2>> observeOtherUsers() {
        // Uses the same fixed query as getOtherUsers. There is nothing to bind, so the query goes
        // straight to the LiveData callable.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE is_me=0 AND is_bot=0 ORDER BY name", 0);
        // Re-runs on any change to UserEntity, not only on changes to rows that pass the filter.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"UserEntity"}, false, new Callable<List<Participant2>>() {
            @Override
            public void finalize() {
                // The pooled query is released once the callable itself is finalized.
                acquire.release();
            }

            @Override
            public List<Participant2> call() {
                Cursor query = DBUtil.query(UserDaoImpl.this.__db, acquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "avatar_url");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "initials");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "is_online");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_me");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_bot");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "short_name");
                    ArrayList<Participant2> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                        app.dialog.Participant2 participant2 = new app.dialog.Participant2(string, string2, query.getInt(columnIndexOrThrow5) != 0, query.getInt(columnIndexOrThrow6) != 0, query.getInt(columnIndexOrThrow7) != 0);
                        String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        participant2.pictureUrl = string3;
                        String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                        participant2.initial = string4;
                        participant2.shortName = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                        arrayList.add(participant2);
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }
        });
    }

    @Override
    public final void insertUser(app.dialog.Participant2 participant2) {
        this.__db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        this.__db.beginTransaction();
        try {
            // The adapter's INSERT OR REPLACE overwrites an existing row that conflicts on a
            // unique column rather than failing.
            this.__insertionAdapterOfUserEntity.insert(participant2);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final void deleteUser(app.dialog.Participant2 participant2) {
        this.__db.assertNotSuspendingTransaction();
        // Rows are matched by the key the delete adapter binds. If no row matches, nothing changes
        // and no error is raised.
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfUserEntity.handle(participant2);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final void updateUser(app.dialog.Participant2 participant2) {
        this.__db.assertNotSuspendingTransaction();
        // The update runs in its own transaction. An ABORT from a constraint conflict throws
        // before setTransactionSuccessful, and endTransaction then rolls back.
        this.__db.beginTransaction();
        try {
            // handle runs the adapter's UPDATE bound with this participant. If the bound key
            // matches no row, nothing changes.
            this.__updateAdapterOfUserEntity.handle(participant2);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
