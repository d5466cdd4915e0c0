/*
 * Inside one Room transaction, it looks the dialog up by its id, updates the stored row if it
 * exists or inserts it otherwise, and then passes the dialogs list to the dialog-user DAO's
 * insertDialogUsers.
 */
package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

public final class UpsertDialogTask implements Runnable {
    public final MessagingDB database;
    public final Dialog2 dialog;
    public final List dialogs;

    public UpsertDialogTask(MessagingDB database, Dialog2 dialog, List dialogs) {
        this.database = database;
        this.dialog = dialog;
        this.dialogs = dialogs;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                // Lookup and write share one transaction; update would skip an id that isn't
                // stored, so this check decides when insert is needed, and a throw from any step
                // rolls back all of them.
                if (UpsertDialogTask.this.database.getDialogDao().findById(UpsertDialogTask.this.dialog.dialogId) != null) {
                    UpsertDialogTask.this.database.getDialogDao().update(UpsertDialogTask.this.dialog);
                } else {
                    UpsertDialogTask.this.database.getDialogDao().insert(UpsertDialogTask.this.dialog);
                }
                UpsertDialogTask.this.database.getDialogUserDao().insertDialogUsers(UpsertDialogTask.this.dialogs);
            }
        });
    }
}
