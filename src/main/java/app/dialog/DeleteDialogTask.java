package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Removes a dialog the user no longer takes part in; its messages and member rows go with it
 * (ON DELETE CASCADE). Nothing happens when it is not stored.
 */
public final class DeleteDialogTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public DeleteDialogTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        Dialog2 dialog = database.getDialogDao().findById(dialogId);
        if (dialog != null) {
            database.getDialogDao().delete(dialog);
        }
    }
}
