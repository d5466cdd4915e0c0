package app.dialog;

/**
 * Placeholder 1 is dialog_id and 2 is user_id, matching the column list in c(). With OR REPLACE, a
 * row that conflicts on a unique constraint is replaced rather than aborting the insert.
 */
public final class DialogUserInsertAdapter extends b1.l_2 {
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
        return "INSERT OR REPLACE INTO `DialogUserEntity` (`dialog_id`,`user_id`) VALUES (?,?)";
    }

    public DialogUserInsertAdapter(b1.a0_2 roomDatabase) {
        super(roomDatabase);
    }
}
