/*
 * Binds a DialogUserEntity into an insert statement that stores one row for a dialog and user
 * pair.
 */
package app.dialog;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DialogUserInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        DialogUserEntity entity = (DialogUserEntity) item;
        if (entity.dialogId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.dialogId);
        }
        if (entity.userId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.userId);
        }
    }

    @Override
    public final String createQuery() {
        // With OR REPLACE, a row that conflicts on a uniqueness constraint overwrites the existing
        // row instead of failing, so re-inserting an existing pair does not throw.
        return "INSERT OR REPLACE INTO `DialogUserEntity` (`dialog_id`,`user_id`) VALUES (?,?)";
    }

    public DialogUserInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
