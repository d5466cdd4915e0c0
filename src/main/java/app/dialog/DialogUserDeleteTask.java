/*
 * Wraps the removal of one dialog-membership row as a Runnable. run passes the stored entity to
 * the delete method of the database's dialog-user DAO and blocks the running thread while it
 * works.
 */
package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

public final class DialogUserDeleteTask implements Runnable {
    public final MessagingDB database;
    public final DialogUserEntity dialogUser;

    public DialogUserDeleteTask(MessagingDB messagingDB, DialogUserEntity dialogUserEntity) {
        this.database = messagingDB;
        this.dialogUser = dialogUserEntity;
    }

    @Override
    public final void run() {
        this.database.getDialogUserDao().deleteDialogUser(this.dialogUser);
    }
}
