/*
 * Writes one Participant2 as a UserEntity row through an insert-or-replace statement with eight
 * placeholders.
 */
package app.dialog;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        app.dialog.Participant2 entity = (app.dialog.Participant2) item;
        // Placeholders follow the column list: the name field goes into id, getDisplayName into
        // name, then pictureUrl, initial, the three flags and shortName. Nullable strings bind
        // NULL when null.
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
        // Booleans are stored as 1 or 0, so isActive true writes is_online 1. isActive, isOwner
        // and isMuted fill is_online, is_me and is_bot in that order.
        statement.bindLong(5, entity.isActive ? 1 : 0);
        statement.bindLong(6, entity.isOwner ? 1 : 0);
        statement.bindLong(7, entity.isMuted ? 1 : 0);
        if (entity.shortName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, entity.shortName);
        }
    }

    @Override
    public final String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique column is overwritten rather than
        // making the insert fail.
        return "INSERT OR REPLACE INTO `UserEntity` (`id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name`) VALUES (?,?,?,?,?,?,?,?)";
    }

    public UserInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
