/*
 * Reads and writes the rows that link dialogs to users in a Room database. Writes go through the
 * insertion and deletion adapters, each call in its own transaction. Reads run a join against
 * UserEntity and turn each cursor row into a Participant2, with one column mapping shared by both
 * read methods. The blocking methods check that the thread is not inside a suspending transaction,
 * while observeDialogUsers returns LiveData that Room re-queries whenever UserEntity or
 * DialogUserEntity changes. All methods share the one RoomDatabase passed to the constructor.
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
import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogUserDaoImpl extends BaseEncoder {
    /**
     * Both adapters are built on the same database as the queries, so their statements run inside
     * the transactions this class opens.
     */
    public final DialogUserDeleteAdapter __deletionAdapterOfDialogUserEntity;
    public final DialogUserInsertAdapter __insertionAdapterOfDialogUserEntity;
    public final RoomDatabase __db;

    public DialogUserDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfDialogUserEntity = new DialogUserInsertAdapter(roomDatabase);
        this.__deletionAdapterOfDialogUserEntity = new DialogUserDeleteAdapter(roomDatabase);
        new AtomicBoolean(false);
    }

    @Override
    public final int countDialogUsers(String str) {
        // Counts DialogUserEntity rows for one user. A null id is bound as NULL, and because
        // user_id=NULL is never true in SQL, the count is then 0.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(user_id) from DialogUserEntity WHERE user_id=?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Room throws here if the calling thread is inside a suspending transaction, so the check
        // comes before any query runs.
        this.__db.assertNotSuspendingTransaction();
        int count = 0;
        Cursor query = DBUtil.query(this.__db, acquire, false);
        try {
            // COUNT always yields exactly one row, so moveToFirst succeeds and the 0 default only
            // covers an empty cursor. Example: a user with three membership rows gives 3.
            if (query.moveToFirst()) {
                count = query.getInt(0);
            }
            return count;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws. The
            // query must not be used after release.
            query.close();
            acquire.release();
        }
    }

    @Override
    public final void deleteDialogUser(DialogUserEntity dialogUserEntity) {
        this.__db.assertNotSuspendingTransaction();
        // setTransactionSuccessful is only reached if handle returns. If handle throws,
        // endTransaction rolls the deletion back.
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfDialogUserEntity.handle(dialogUserEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final List<Participant2> getDialogUsers(String str) {
        String str2 = str;
        // The join keeps only users that have a membership row for the given dialog. A null dialog
        // id matches nothing and yields an empty list.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity INNER JOIN DialogUserEntity ON UserEntity.id=DialogUserEntity.user_id WHERE DialogUserEntity.dialog_id=?", 1);
        if (str2 == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str2);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false);
        try {
            // Columns are looked up by name, so the method throws if the joined result lacks any
            // of these eight columns.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "avatar_url");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "initials");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "is_online");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_me");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_bot");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "short_name");
            // The list is presized to the row count so it does not grow while it fills.
            ArrayList<Participant2> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String str3 = null;
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                // The constructor takes id, name and three integer flags, each true when non-zero:
                // is_bot 1 gives true, 0 gives false. The three nullable text columns are set on
                // the object afterwards.
                Participant2 participant2 = new Participant2(string, string2, query.getInt(columnIndexOrThrow5) != 0, query.getInt(columnIndexOrThrow6) != 0, query.getInt(columnIndexOrThrow7) != 0);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                participant2.pictureUrl = string3;
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                participant2.initial = string4;
                if (!query.isNull(columnIndexOrThrow8)) {
                    str3 = query.getString(columnIndexOrThrow8);
                }
                participant2.shortName = str3;
                arrayList.add(participant2);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public final LiveData<List<Participant2>> observeDialogUsers(String str) {
        // Unlike in getDialogUsers, the bound query lives as long as the LiveData. call reuses it
        // on every re-run and closes only its cursor.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity INNER JOIN DialogUserEntity ON UserEntity.id=DialogUserEntity.user_id WHERE DialogUserEntity.dialog_id=?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Room re-runs call, outside a transaction, whenever either listed table is invalidated
        // while the LiveData is observed. Both tables are listed because the join reads both.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "DialogUserEntity"}, false, new Callable<List<Participant2>>() {
            @Override
            public void finalize() {
                acquire.release();
            }

            @Override
            public List<Participant2> call() {
                Cursor query = DBUtil.query(DialogUserDaoImpl.this.__db, acquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "avatar_url");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "initials");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "is_online");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_me");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_bot");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "short_name");
                    // Uses the same row mapping as getDialogUsers. An empty join produces an empty
                    // list, not null.
                    ArrayList<Participant2> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String str = null;
                        String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                        Participant2 participant2 = new Participant2(string, string2, query.getInt(columnIndexOrThrow5) != 0, query.getInt(columnIndexOrThrow6) != 0, query.getInt(columnIndexOrThrow7) != 0);
                        String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        participant2.pictureUrl = string3;
                        String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                        participant2.initial = string4;
                        if (!query.isNull(columnIndexOrThrow8)) {
                            str = query.getString(columnIndexOrThrow8);
                        }
                        participant2.shortName = str;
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
    public final void insertDialogUser(DialogUserEntity dialogUserEntity) {
        this.__db.assertNotSuspendingTransaction();
        // One transaction per insert. If insert throws, the row is not committed.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDialogUserEntity.insert(dialogUserEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final void insertDialogUsers(List<DialogUserEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        // The whole list is inserted in one transaction, so if any row fails, none of the rows is
        // kept. An empty list commits nothing.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDialogUserEntity.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
