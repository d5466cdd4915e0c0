package app.dialog;

public final class UserDeleteAdapter extends b1.l_2 {
    @Override
    public final void e(e1.g_2 statement, Object item) {
        // The id column is compared with the name field, the same value UserInsertAdapter writes
        // into id.
        String name = ((app.dialog.Participant2) item).name;
        if (name == null) {
            statement.C(1);
        } else {
            statement.r(1, name);
        }
    }

    @Override
    public final String c() {
        return "DELETE FROM `UserEntity` WHERE `id` = ?";
    }

    public UserDeleteAdapter(b1.a0_2 roomDatabase) {
        super(roomDatabase);
    }
}
