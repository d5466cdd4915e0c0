package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

public final class EnsureContactTask implements Runnable {
    public final MessagingDB database;
    public final DialogUserEntity request;

    public EnsureContactTask(MessagingDB database, DialogUserEntity request) {
        this.database = database;
        this.request = request;
    }

    @Override
    public final void run() {
        // The contact check, the contact insert and the link insert commit together in one
        // transaction.
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                String userName = EnsureContactTask.this.request.userName;
                // The contact is looked up by user name only. A new one is created with just the
                // name, and its other fields are null or false.
                if (EnsureContactTask.this.database.getDialogSummaryDao().findByName(userName) == null) {
                    EnsureContactTask.this.database.getDialogSummaryDao().insert(new Participant2(userName, null, false, false, false));
                }
                // The contact row is ensured before this row is written, so the link never
                // precedes its contact within the transaction.
                EnsureContactTask.this.database.getDialogUserDao().insert(EnsureContactTask.this.request);
            }
        });
    }
}
