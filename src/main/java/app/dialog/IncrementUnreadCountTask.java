/*
 * Reads a dialog row, adds one to its unread count and writes it back inside one database
 * transaction, so the read and the write happen as a single unit.
 */
package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Counts one more unread message in a stored dialog.
 */
public final class IncrementUnreadCountTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public IncrementUnreadCountTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                Dialog2 dialog = database.getDialogDao().findById(dialogId);
                // A dialog that is not stored is skipped and no row is created. For example, an
                // unreadCount of 3 is saved as 4.
                if (dialog != null) {
                    dialog.unreadCount++;
                    database.getDialogDao().update(dialog);
                }
            }
        });
    }
}
