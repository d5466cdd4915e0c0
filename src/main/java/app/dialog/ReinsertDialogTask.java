package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

public final class ReinsertDialogTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public ReinsertDialogTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        // The delete matches on the id column only, so the other fields of the loaded row do not
        // affect it.
        Dialog2 dialog = database.getDialogDao().findById(dialogId);
        if (dialog != null) {
            database.getDialogDao().delete(dialog);
        }
    }
}
