package app.dialog;

/**
 * Placeholder order must match the column list in c(): 1 id from name, 2 name from
 * getDisplayName(), 5 is_online from isActive, 6 is_me from isOwner, 7 is_bot from isMuted.
 * Booleans are stored as 1 or 0.
 */
public final class UserInsertAdapter extends b1.l_2 {
    @Override
    public final void e(e1.g_2 statement, Object item) {
        app.dialog.Participant2 entity = (app.dialog.Participant2) item;
        if (entity.name == null) {
            statement.C(1);
        } else {
            statement.r(1, entity.name);
        }
        if (entity.getDisplayName() == null) {
            statement.C(2);
        } else {
            statement.r(2, entity.getDisplayName());
        }
        if (entity.pictureUrl == null) {
            statement.C(3);
        } else {
            statement.r(3, entity.pictureUrl);
        }
        if (entity.initial == null) {
            statement.C(4);
        } else {
            statement.r(4, entity.initial);
        }
        statement.b0(5, entity.isActive ? 1 : 0);
        statement.b0(6, entity.isOwner ? 1 : 0);
        statement.b0(7, entity.isMuted ? 1 : 0);
        if (entity.shortName == null) {
            statement.C(8);
        } else {
            statement.r(8, entity.shortName);
        }
    }

    @Override
    public final String c() {
        return "INSERT OR REPLACE INTO `UserEntity` (`id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name`) VALUES (?,?,?,?,?,?,?,?)";
    }

    public UserInsertAdapter(b1.a0_2 roomDatabase) {
        super(roomDatabase);
    }
}
