package app.dialog;

import com.talvolia.messaging.db.MessagingDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores messages of stored dialogs (a message of a dialog not stored is dropped, as its row
 * would refer to nothing) and moves each dialog's last message date to its newest message.
 */
public final class SaveMessagesTask implements Runnable {
    public final MessagingDB database;
    public final List<Message2> messages;

    public SaveMessagesTask(MessagingDB database, List<Message2> messages) {
        this.database = database;
        this.messages = messages;
    }

    @Override
    public final void run() {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                List<Message2> kept = new ArrayList<>();
                for (Message2 message : messages) {
                    Dialog2 dialog = database.getDialogDao().findById(message.dialogId);
                    if (dialog == null) {
                        continue;
                    }
                    kept.add(message);
                    if (message.date > dialog.lastMessageDate) {
                        dialog.lastMessageDate = message.date;
                        database.getDialogDao().update(dialog);
                    }
                }
                database.getUserDao().insertMessages(kept);
            }
        });
    }
}
