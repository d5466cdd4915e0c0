/*
 * Binds a Participant2 into an UPDATE OR ABORT that rewrites all eight columns of the UserEntity
 * row whose id matches.
 */
package app.dialog;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        Participant2 entity = (Participant2) item;
        // Placeholders 1 to 8 use the insert adapter's order and field mapping, so a row written
        // by one is rewritten the same way by the other.
        if (entity.name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.name);
        }
        if (entity.getDisplayName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getDisplayName());
        }
        if (entity.pictureUrl == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.pictureUrl);
        }
        if (entity.initial == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.initial);
        }
        statement.bindLong(5, entity.isActive ? 1 : 0);
        statement.bindLong(6, entity.isOwner ? 1 : 0);
        statement.bindLong(7, entity.isMuted ? 1 : 0);
        if (entity.shortName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, entity.shortName);
        }
        // The name field is bound again as the WHERE key. Because it also fills placeholder 1, the
        // row's id is set to the value it was matched by.
        if (entity.name == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, entity.name);
        }
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. A key that matches
        // no row updates nothing, without error.
        return "UPDATE OR ABORT `UserEntity` SET `id` = ?,`name` = ?,`avatar_url` = ?,`initials` = ?,`is_online` = ?,`is_me` = ?,`is_bot` = ?,`short_name` = ? WHERE `id` = ?";
    }

    public UserUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
