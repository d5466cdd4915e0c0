package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Records that a user takes part in a dialog. The user's row must exist first (the link refers to
 * it), so a placeholder with just the identity is stored when it is missing; its details come
 * later through SaveUserTask.
 */
public final class AddDialogUserTask implements Runnable {
    public final MessagingDB database;
    public final DialogUserEntity dialogUser;

    public AddDialogUserTask(MessagingDB database, DialogUserEntity dialogUser) {
        this.database = database;
        this.dialogUser = dialogUser;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                // A dialog that is not stored (yet or any more) gets no member rows.
                if (database.getDialogDao().findById(dialogUser.dialogId) == null) {
                    return;
                }
                if (database.getDialogSummaryDao().getUserById(dialogUser.userId) == null) {
                    database.getDialogSummaryDao().insertUser(new Participant2(dialogUser.userId, null, false, false, false));
                }
                database.getDialogUserDao().insertDialogUser(dialogUser);
            }
        });
    }
}
