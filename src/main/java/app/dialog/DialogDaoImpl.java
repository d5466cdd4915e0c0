/*
 * Maps Dialog2 objects to rows of the DialogEntity table through Room. Three adapters hold the
 * insert, update and delete statements and bind a dialog's six stored fields to their
 * placeholders, while every query reads rows back column by column into new Dialog2 objects. Each
 * write method wraps one adapter call in its own transaction. The one-shot reads run once and
 * release their query at once, but the observe methods hand a Callable to Room's invalidation
 * tracker, which runs it again whenever DialogEntity changes. messages and lastMessageText have no
 * column, so every loaded dialog starts with an empty member list and a null last message text.
 */
package app.dialog;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DialogDaoImpl extends DialogDao {

    /**
     * The one database that every statement, query and transaction here runs on; the constructor
     * builds all three adapters on it as well.
     */
    public final RoomDatabase database;

    /**
     * Built once in the constructor and used by every insert call.
     */
    public final InsertAdapter insertAdapter;

    /**
     * The delete matches on the id alone, so the other fields of the Dialog2 passed in play no
     * part in which row goes.
     */
    public final DeleteAdapter deleteAdapter;
    public final UpdateAdapter updateAdapter;

    /**
     * Binds only the dialog's id, to the single placeholder of the delete statement.
     */
    public class DeleteAdapter extends EntityDeletionOrUpdateAdapter {
        public DeleteAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM `DialogEntity` WHERE `id` = ?";
        }

        @Override
        public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
            // The cast expects handle to be given only Dialog2 objects; any other type fails here
            // with a ClassCastException.
            String dialogId = ((Dialog2) obj).dialogId;
            // A null id binds SQL NULL, and `id` = NULL is never true in SQL, so deleting a dialog
            // with no id removes no row.
            if (dialogId == null) {
                supportSQLiteStatement.bindNull(1);
            } else {
                supportSQLiteStatement.bindString(1, dialogId);
            }
        }
    }

    /**
     * Binds the six stored fields in the column order of the INSERT statement, one placeholder
     * each.
     */
    public class InsertAdapter extends EntityInsertionAdapter {
        public InsertAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        public final String createQuery() {
            // OR REPLACE means that when the new row clashes with a stored one on a unique
            // constraint, SQLite drops the old row and writes this one, so insert also overwrites;
            // the six columns match placeholders 1 to 6 in bind.
            return "INSERT OR REPLACE INTO `DialogEntity` (`id`,`title`,`unread_count`,`announcement`,`owner`,`last_message_date`) VALUES (?,?,?,?,?,?)";
        }

        @Override
        public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
            Dialog2 dialog2 = (Dialog2) obj;
            String dialogId = dialog2.dialogId;
            if (dialogId == null) {
                supportSQLiteStatement.bindNull(1);
            } else {
                supportSQLiteStatement.bindString(1, dialogId);
            }
            String title = dialog2.title;
            if (title == null) {
                supportSQLiteStatement.bindNull(2);
            } else {
                supportSQLiteStatement.bindString(2, title);
            }
            // The int unread count is widened to a long for binding; the readers take it back out
            // with getInt.
            supportSQLiteStatement.bindLong(3, dialog2.unreadCount);
            // SQLite has no boolean type, so both flags are stored as 1 or 0; the readers turn any
            // nonzero value back into true.
            supportSQLiteStatement.bindLong(4, dialog2.announcement ? 1L : 0L);
            supportSQLiteStatement.bindLong(5, dialog2.owner ? 1L : 0L);
            // Stored as given; it is also the sort key that observeRegular and observeAll order
            // by.
            supportSQLiteStatement.bindLong(6, dialog2.lastMessageDate);
        }
    }

    public class UpdateAdapter extends EntityDeletionOrUpdateAdapter {
        public UpdateAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override
        public final String createQuery() {
            // The id is bound twice from the same dialogId, once in SET and once in WHERE, so a
            // row's id never changes here; OR ABORT makes a constraint failure stop the statement
            // and throw, while an id that matches no row just changes nothing.
            return "UPDATE OR ABORT `DialogEntity` SET `id` = ?,`title` = ?,`unread_count` = ?,`announcement` = ?,`owner` = ?,`last_message_date` = ? WHERE `id` = ?";
        }

        @Override
        public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
            Dialog2 dialog2 = (Dialog2) obj;
            String dialogId = dialog2.dialogId;
            if (dialogId == null) {
                supportSQLiteStatement.bindNull(1);
            } else {
                supportSQLiteStatement.bindString(1, dialogId);
            }
            String title = dialog2.title;
            if (title == null) {
                supportSQLiteStatement.bindNull(2);
            } else {
                supportSQLiteStatement.bindString(2, title);
            }
            supportSQLiteStatement.bindLong(3, dialog2.unreadCount);
            supportSQLiteStatement.bindLong(4, dialog2.announcement ? 1L : 0L);
            supportSQLiteStatement.bindLong(5, dialog2.owner ? 1L : 0L);
            supportSQLiteStatement.bindLong(6, dialog2.lastMessageDate);
            // Placeholder 7 is the WHERE id; it is read again from dialogId, so it always equals
            // the value bound at placeholder 1.
            String dialogId2 = dialog2.dialogId;
            if (dialogId2 == null) {
                supportSQLiteStatement.bindNull(7);
            } else {
                supportSQLiteStatement.bindString(7, dialogId2);
            }
        }
    }

    /**
     * All three adapters share the database passed in, so their statements run on the same
     * connection as the queries below.
     */
    public DialogDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new InsertAdapter(roomDatabase);
        this.deleteAdapter = new DeleteAdapter(roomDatabase);
        this.updateAdapter = new UpdateAdapter(roomDatabase);
    }

    @Override
    public final void delete(final Dialog2 dialog2) {
        // Room's guard that throws if this blocking call is made while a suspending transaction is
        // active.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows removed, which is dropped here; a dialog whose id
            // isn't stored deletes nothing and raises no error.
            this.deleteAdapter.handle(dialog2);
            // Reached only when handle didn't throw; otherwise endTransaction runs without it and
            // the delete is rolled back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final Dialog2 findById(String dialogId) {
        Dialog2 dialog2;
        // Takes a query with room for one argument from Room's pool; the finally block gives it
        // back with release.
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE id=?", 1);
        // NULL never equals anything in SQL, so findById(null) matches no row and returns null.
        if (dialogId == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, dialogId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursorQuery = DBUtil.query(this.database, roomSQLiteQueryAcquire, false);
        try {
            // Columns are found by name rather than by position, since SELECT * fixes no order
            // here; a column missing from the table throws.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "unread_count");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "announcement");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "owner");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "last_message_date");
            // Only the first row is read, and when there is none the method returns null instead
            // of throwing.
            if (cursorQuery.moveToFirst()) {
                // Text columns are checked for NULL first, so a stored NULL id or title comes back
                // as a Java null.
                String string = cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow);
                String string2 = cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2);
                int i = cursorQuery.getInt(columnIndexOrThrow3);
                // Any nonzero stored value reads as true, matching the 1 or 0 the adapters write.
                boolean z = cursorQuery.getInt(columnIndexOrThrow4) != 0;
                boolean z2 = cursorQuery.getInt(columnIndexOrThrow5) != 0;
                // The constructor takes no date and sets lastMessageDate to 0, so the stored date
                // must be set after it or would be lost.
                dialog2 = new Dialog2(string, string2, z, i, z2);
                dialog2.lastMessageDate = cursorQuery.getLong(columnIndexOrThrow6);
            } else {
                dialog2 = null;
            }
            return dialog2;
        } finally {
            // Runs on every path, including a throw from getColumnIndexOrThrow, so the cursor is
            // always closed and the query returned to the pool.
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    @Override
    public final List<Dialog2> getAll() {
        // No WHERE and no ORDER BY, so every row is returned in whatever order SQLite yields them.
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursorQuery = DBUtil.query(this.database, roomSQLiteQueryAcquire, false);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "unread_count");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "announcement");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "owner");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "last_message_date");
            // The list is sized from the row count up front so it doesn't grow while rows are
            // added.
            ArrayList arrayList = new ArrayList(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                String string = cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow);
                String string2 = cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2);
                int i = cursorQuery.getInt(columnIndexOrThrow3);
                boolean z = cursorQuery.getInt(columnIndexOrThrow4) != 0;
                boolean z2 = cursorQuery.getInt(columnIndexOrThrow5) != 0;
                Dialog2 dialog2 = new Dialog2(string, string2, z, i, z2);
                dialog2.lastMessageDate = cursorQuery.getLong(columnIndexOrThrow6);
                arrayList.add(dialog2);
            }
            // An empty table gives an empty list, not null.
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    @Override
    public final LiveData<Dialog2> observeById(String dialogId) {
        // The query is acquired and bound once here, not inside call, because the Callable runs it
        // again on each change; it stays bound to this dialogId for the LiveData's whole life.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE id=?", 1);
        if (dialogId == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, dialogId);
        }
        // The invalidation tracker runs call whenever the DialogEntity table changes and hands the
        // result to the LiveData; false means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new Callable<Dialog2>() {
            @Override
            public final void finalize() {
                roomSQLiteQueryAcquire.release();
            }

            @Override
            public final Dialog2 call() {
                // Unlike findById, only the cursor is closed afterwards; the query stays held for
                // the next invalidation.
                Cursor cursorQuery = DBUtil.query(DialogDaoImpl.this.database, roomSQLiteQueryAcquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "unread_count");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "announcement");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "owner");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "last_message_date");
                    // Stays null when the row is missing, so after the dialog is deleted the
                    // LiveData delivers null.
                    Dialog2 dialog2 = null;
                    if (cursorQuery.moveToFirst()) {
                        String string = cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow);
                        String string2 = cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2);
                        int i = cursorQuery.getInt(columnIndexOrThrow3);
                        boolean z = cursorQuery.getInt(columnIndexOrThrow4) != 0;
                        boolean z2 = cursorQuery.getInt(columnIndexOrThrow5) != 0;
                        dialog2 = new Dialog2(string, string2, z, i, z2);
                        dialog2.lastMessageDate = cursorQuery.getLong(columnIndexOrThrow6);
                    }
                    return dialog2;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public final LiveData<Dialog2> observeAnnouncement() {
        // LIMIT 1 with no ORDER BY: if more than one dialog is an announcement, the query doesn't
        // fix which one is returned.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE announcement=1 LIMIT 1", 0);
        // Same lifecycle as observeById: rerun on each DialogEntity change, with the query
        // released only in finalize.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new Callable<Dialog2>() {
            @Override
            public final void finalize() {
                roomSQLiteQueryAcquire.release();
            }

            @Override
            public final Dialog2 call() {
                Cursor cursorQuery = DBUtil.query(DialogDaoImpl.this.database, roomSQLiteQueryAcquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "unread_count");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "announcement");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "owner");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "last_message_date");
                    Dialog2 dialog2 = null;
                    // With no announcement dialog stored, the LiveData delivers null.
                    if (cursorQuery.moveToFirst()) {
                        String string = cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow);
                        String string2 = cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2);
                        int i = cursorQuery.getInt(columnIndexOrThrow3);
                        boolean z = cursorQuery.getInt(columnIndexOrThrow4) != 0;
                        boolean z2 = cursorQuery.getInt(columnIndexOrThrow5) != 0;
                        dialog2 = new Dialog2(string, string2, z, i, z2);
                        dialog2.lastMessageDate = cursorQuery.getLong(columnIndexOrThrow6);
                    }
                    return dialog2;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public final LiveData<List<Dialog2>> observeRegular() {
        // Only non-announcement dialogs, newest first; for example, dates 500, 0 and 1200 come out
        // as 1200, 500, 0, so a dialog whose date was never set keeps the constructor's 0 and
        // sorts after any positive date.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE announcement=0 ORDER BY last_message_date DESC", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new Callable<List<Dialog2>>() {
            @Override
            public final void finalize() {
                roomSQLiteQueryAcquire.release();
            }

            @Override
            public final List<Dialog2> call() {
                Cursor cursorQuery = DBUtil.query(DialogDaoImpl.this.database, roomSQLiteQueryAcquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "unread_count");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "announcement");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "owner");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "last_message_date");
                    // The list is sized from the row count before the loop, as in getAll.
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        String string = cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow);
                        String string2 = cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2);
                        int i = cursorQuery.getInt(columnIndexOrThrow3);
                        boolean z = cursorQuery.getInt(columnIndexOrThrow4) != 0;
                        boolean z2 = cursorQuery.getInt(columnIndexOrThrow5) != 0;
                        Dialog2 dialog2 = new Dialog2(string, string2, z, i, z2);
                        dialog2.lastMessageDate = cursorQuery.getLong(columnIndexOrThrow6);
                        arrayList.add(dialog2);
                    }
                    // With no regular dialogs the LiveData delivers an empty list, never null.
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public final LiveData<List<Dialog2>> observeAll() {
        // Every dialog, announcements included, in the same newest-first order as observeRegular.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity ORDER BY last_message_date DESC", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new Callable<List<Dialog2>>() {
            @Override
            public final void finalize() {
                roomSQLiteQueryAcquire.release();
            }

            @Override
            public final List<Dialog2> call() {
                Cursor cursorQuery = DBUtil.query(DialogDaoImpl.this.database, roomSQLiteQueryAcquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "unread_count");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "announcement");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "owner");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "last_message_date");
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        String string = cursorQuery.isNull(columnIndexOrThrow) ? null : cursorQuery.getString(columnIndexOrThrow);
                        String string2 = cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2);
                        int i = cursorQuery.getInt(columnIndexOrThrow3);
                        boolean z = cursorQuery.getInt(columnIndexOrThrow4) != 0;
                        boolean z2 = cursorQuery.getInt(columnIndexOrThrow5) != 0;
                        Dialog2 dialog2 = new Dialog2(string, string2, z, i, z2);
                        dialog2.lastMessageDate = cursorQuery.getLong(columnIndexOrThrow6);
                        arrayList.add(dialog2);
                    }
                    // An empty table gives an empty list, not null.
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public final void insert(final Dialog2 dialog2) {
        // The same coroutine-transaction guard as in delete.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Goes through the INSERT OR REPLACE statement, so inserting a dialog that clashes
            // with a stored row overwrites that row.
            this.insertAdapter.insert(dialog2);
            // Skipped when insert throws, so endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void update(final Dialog2 dialog2) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed, which is dropped; when the id isn't
            // stored it is zero and nothing is written, which is why UpsertDialogTask looks the
            // dialog up before choosing update.
            this.updateAdapter.handle(dialog2);
            this.database.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; any exception from handle
            // leaves the update rolled back.
            this.database.endTransaction();
        }
    }
}
