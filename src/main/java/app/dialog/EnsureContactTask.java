package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

public final class EnsureContactTask implements Runnable {
    public final MessagingDB database;
    public final Participant2 request;

    public EnsureContactTask(MessagingDB database, Participant2 request) {
        this.database = database;
        this.request = request;
    }

    @Override
    public final void run() {
        // The contact check and the contact insert commit together in one transaction.
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                String userName = EnsureContactTask.this.request.name;
                // The contact is looked up by user name (its identity) only, and stored as given
                // when missing; a stored contact keeps its details.
                if (EnsureContactTask.this.database.getDialogSummaryDao().getUserById(userName) == null) {
                    EnsureContactTask.this.database.getDialogSummaryDao().insertUser(EnsureContactTask.this.request);
                }
            }
        });
    }
}
