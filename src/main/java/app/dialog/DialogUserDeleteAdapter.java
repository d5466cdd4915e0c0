/*
 * Binds a DialogUserEntity into a delete statement that removes its membership row, matched on
 * both dialog_id and user_id.
 */
package app.dialog;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DialogUserDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        DialogUserEntity entity = (DialogUserEntity) item;
        // Placeholder order follows the WHERE clause: dialog id first, user id second. A null in
        // either matches no row, so nothing is deleted.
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
        return "DELETE FROM `DialogUserEntity` WHERE `dialog_id` = ? AND `user_id` = ?";
    }

    public DialogUserDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
