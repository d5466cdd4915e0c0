/*
 * Sets a dialog's unread count to zero by running SetUnreadCountTask directly on the calling
 * thread; a dialog id with no stored row changes nothing.
 */
package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * The dialog was read: no unread message is left.
 */
public final class ResetUnreadCountTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public ResetUnreadCountTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        new SetUnreadCountTask(database, dialogId, 0).run();
    }
}
