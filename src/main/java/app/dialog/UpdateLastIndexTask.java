package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

/**
 * Stores the latest messages fetched for a dialog when it is synchronized, which also brings its
 * last message date up to date (SaveMessagesTask).
 */
public final class UpdateLastIndexTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;
    public final List<Message2> messages;

    public UpdateLastIndexTask(MessagingDB database, String dialogId, List<Message2> messages) {
        this.database = database;
        this.dialogId = dialogId;
        this.messages = messages;
    }

    @Override
    public final void run() {
        new SaveMessagesTask(database, messages).run();
    }
}
