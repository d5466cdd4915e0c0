/*
 * Binds a Participant2 into a statement that deletes the UserEntity row whose id equals the
 * participant's name field.
 */
package app.dialog;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        String name = ((app.dialog.Participant2) item).name;
        // A null name binds NULL, which id = NULL never matches, so no row is deleted.
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `UserEntity` WHERE `id` = ?";
    }

    public UserDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
