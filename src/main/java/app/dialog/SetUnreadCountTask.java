/*
 * Looks a dialog up by id and writes the new unread count back; the read and the update run inside
 * one database transaction.
 */
package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Stores the unread count the chat service reports for a stored dialog.
 */
public final class SetUnreadCountTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;
    public final int unreadCount;

    public SetUnreadCountTask(MessagingDB database, String dialogId, int unreadCount) {
        this.database = database;
        this.dialogId = dialogId;
        this.unreadCount = unreadCount;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                Dialog2 dialog = database.getDialogDao().findById(dialogId);
                // An id with no stored dialog is ignored rather than inserted, and the count is
                // not checked, so any int, negative included, is stored as given.
                if (dialog != null) {
                    dialog.unreadCount = unreadCount;
                    database.getDialogDao().update(dialog);
                }
            }
        });
    }
}
