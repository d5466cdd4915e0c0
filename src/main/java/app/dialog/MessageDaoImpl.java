/*
 * Implements the message writes and the two single-value reads with Room's low-level pieces. An
 * insertion adapter binds each Message2 to a 17-column INSERT OR REPLACE, and each read acquires a
 * pooled query, binds the dialog id and runs it on the calling thread. It then reads at most one
 * value from the first row and closes the cursor and releases the query in finally.
 */
package app.dialog;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * MessageQueries over MessageEntity rows. The insert binds the columns in the order of the table
 * (MessagingDB_Impl.createAllTables).
 */
public final class MessageDaoImpl implements MessageQueries {
    public final RoomDatabase database;
    /**
     * The statement is built once and reused for each message in the list. The column list in
     * createQuery and the indexes in bind must stay in the same order.
     */
    public final EntityInsertionAdapter<Message2> insertAdapter;

    public MessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Message2>(database) {
            @Override
            public String createQuery() {
                // A message seen again (a page loaded twice) replaces its row.
                return "INSERT OR REPLACE INTO `MessageEntity` (`id`,`dialog_id`,`user_id`,`text`,`date`,`idx`,`title`,`description`,`media_id`,`media_mime_type`,`media_filename`,`media_size`,`link_url`,`link_report`,`location_lat`,`location_lng`,`files_files`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message2 message) {
                // bindString writes SQL NULL for a null field instead of handing null to the
                // statement. date and idx are primitives and are always bound.
                bindString(statement, 1, message.id);
                bindString(statement, 2, message.dialogId);
                bindString(statement, 3, message.userId);
                bindString(statement, 4, message.text);
                statement.bindLong(5, message.date);
                statement.bindLong(6, message.idx);
                bindString(statement, 7, message.title);
                bindString(statement, 8, message.description);
                // Each optional part fills its columns, or leaves them all null.
                if (message.media != null) {
                    bindString(statement, 9, message.media.sid);
                    bindString(statement, 10, message.media.mimeType);
                    bindString(statement, 11, message.media.fileName);
                    statement.bindLong(12, message.media.size);
                } else {
                    // Indexes 9 through 12 are the four media columns, so a message without media
                    // stores all four as NULL.
                    for (int i = 9; i <= 12; i++) statement.bindNull(i);
                }
                if (message.link != null) {
                    bindString(statement, 13, message.link.url);
                    // The report flag is stored as an integer: 1 for true, 0 for false.
                    statement.bindLong(14, message.link.report ? 1 : 0);
                } else {
                    statement.bindNull(13);
                    statement.bindNull(14);
                }
                if (message.location != null) {
                    statement.bindDouble(15, message.location.latitude);
                    statement.bindDouble(16, message.location.longitude);
                } else {
                    statement.bindNull(15);
                    statement.bindNull(16);
                }
                // files_files holds the JSON array text kept by FilesPayload, or NULL when the
                // message has no files.
                bindString(statement, 17, message.files == null ? null : message.files.files);
            }
        };
    }

    static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insertMessages(List<Message2> messages) {
        database.assertNotSuspendingTransaction();
        // If any insert throws, endTransaction runs without setTransactionSuccessful and rolls
        // back, so the whole list is stored or none of it.
        database.beginTransaction();
        try {
            insertAdapter.insert(messages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Long getFirstIndex(String dialogId) {
        // MIN over no rows still returns one row holding NULL, so the value is checked for null
        // and not only for a row. For example, idx values 40, 41 and 57 give 40.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MIN(idx) FROM MessageEntity WHERE dialog_id = ?", 1);
        query.bindString(1, dialogId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        } finally {
            // The cursor is closed and the query released even when reading throws, which hands
            // the pooled query back for reuse.
            cursor.close();
            query.release();
        }
    }

    @Override
    public String getLastMessageText(String dialogId) {
        // The newest message is chosen by date, not by idx. A newest message whose text is NULL
        // returns null, the same as a dialog with no messages.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT text FROM MessageEntity WHERE dialog_id = ? ORDER BY date DESC LIMIT 1", 1);
        query.bindString(1, dialogId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
