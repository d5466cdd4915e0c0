package app.dialog;

public final class UserUpdateAdapter extends b1.l_2 {
    @Override
    public final void e(e1.g_2 statement, Object item) {
        Participant2 entity = (Participant2) item;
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
        // Placeholder 9 is the WHERE id and is bound from name, like placeholder 1. SET id
        // therefore rewrites the id to the value it already has.
        if (entity.name == null) {
            statement.C(9);
        } else {
            statement.r(9, entity.name);
        }
    }

    @Override
    public final String c() {
        // OR ABORT: a constraint conflict aborts this statement instead of replacing rows. An id
        // with no row updates nothing.
        return "UPDATE OR ABORT `UserEntity` SET `id` = ?,`name` = ?,`avatar_url` = ?,`initials` = ?,`is_online` = ?,`is_me` = ?,`is_bot` = ?,`short_name` = ? WHERE `id` = ?";
    }

    public UserUpdateAdapter(b1.a0_2 roomDatabase) {
        super(roomDatabase);
    }
}
