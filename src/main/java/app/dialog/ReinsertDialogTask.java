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
        // The same delete as DeleteDialogTask's: a dialog id that isn't stored deletes nothing.
        new DeleteDialogTask(database, dialogId).run();
    }
}
