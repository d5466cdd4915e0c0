package app.dialog;

/**
 * One user's membership of one dialog (DialogUserEntity rows, keyed by both ids).
 */
public final class DialogUserEntity {
    public final String dialogId;
    public final String userId;

    public DialogUserEntity(String dialogId, String userId) {
        this.dialogId = dialogId;
        this.userId = userId;
    }
}
