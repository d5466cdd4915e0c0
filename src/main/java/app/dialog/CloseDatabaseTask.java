package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Runs at logout, after the database work already queued: forgets every dialog, message and user
 * of the user who leaves. The database stays open: it is built once per process, and the next
 * user's chat works in it.
 */
public final class CloseDatabaseTask implements Runnable {
    public final MessagingDB database;

    public CloseDatabaseTask(MessagingDB database) {
        this.database = database;
    }

    @Override
    public final void run() {
        database.clearAllTables();
    }
}
