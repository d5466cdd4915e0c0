package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Runs at logout, after the database work already queued: forgets every dialog, message and user
 * of the user who leaves, then closes the database (the next user's work opens it again).
 */
public final class CloseDatabaseTask implements Runnable {
    public final MessagingDB database;

    public CloseDatabaseTask(MessagingDB database) {
        this.database = database;
    }

    @Override
    public final void run() {
        database.clearAllTables();
        database.close();
    }
}
