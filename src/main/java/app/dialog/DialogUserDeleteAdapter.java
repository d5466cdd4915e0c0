package app.dialog;

/**
 * Deletes only rows where both dialog_id and user_id match, so other links of the same user or
 * dialog stay.
 */
public final class DialogUserDeleteAdapter extends b1.l_2 {
    @Override
    public final void e(e1.g_2 statement, Object item) {
        DialogUserEntity entity = (DialogUserEntity) item;
        if (entity.dialogId == null) {
            statement.C(1);
        } else {
            statement.r(1, entity.dialogId);
        }
        if (entity.userId == null) {
            statement.C(2);
        } else {
            statement.r(2, entity.userId);
        }
    }

    @Override
    public final String c() {
        return "DELETE FROM `DialogUserEntity` WHERE `dialog_id` = ? AND `user_id` = ?";
    }

    public DialogUserDeleteAdapter(b1.a0_2 roomDatabase) {
        super(roomDatabase);
    }
}
