package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

import java.util.Set;

/**
 * Keeps as contacts only the users the backend lists (ids): every other stored user that is
 * neither the signed-in user nor a bot is removed, with its member rows.
 */
public final class PruneParticipantsTask implements Runnable {
    public final MessagingDB database;
    public final Set<String> ids;

    public PruneParticipantsTask(MessagingDB database, Set<String> ids) {
        this.database = database;
        this.ids = ids;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                for (Participant2 user : database.getDialogSummaryDao().getOtherUsers()) {
                    if (!ids.contains(user.name)) {
                        database.getDialogSummaryDao().deleteUser(user);
                    }
                }
            }
        });
    }
}
