package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Stores a user's current details. An existing row is updated in place: replacing it would delete
 * its member rows (ON DELETE CASCADE).
 */
public final class SaveUserTask implements Runnable {
    public final MessagingDB database;
    public final Participant2 user;

    public SaveUserTask(MessagingDB database, Participant2 user) {
        this.database = database;
        this.user = user;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                if (database.getDialogSummaryDao().getUserById(user.name) != null) {
                    database.getDialogSummaryDao().updateUser(user);
                } else {
                    database.getDialogSummaryDao().insertUser(user);
                }
            }
        });
    }
}
