package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;
import java.util.Set;

/**
 * Removes the stored dialogs that the chat service no longer lists for the user (with their
 * messages and member rows).
 */
public final class PruneDialogsTask implements Runnable {
    public final MessagingDB database;
    public final Set<String> keep;

    public PruneDialogsTask(MessagingDB database, Set<String> keep) {
        this.database = database;
        this.keep = keep;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                List<Dialog2> dialogs = database.getDialogDao().getAll();
                for (Dialog2 dialog : dialogs) {
                    if (!keep.contains(dialog.dialogId)) {
                        database.getDialogDao().delete(dialog);
                    }
                }
            }
        });
    }
}
