/*
 * Receives an unread-message count for one conversation sid and stores it in MessagingDB. The
 * write is done by a SetUnreadCountTask run on the database's own executor rather than on the
 * callback's thread.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;

import app.dialog.SetUnreadCountTask;

public final class ConversationCountUpdater implements CallbackListener<Long> {
    public final ChatService service;
    public final String sid;

    public ConversationCountUpdater(ChatService service, String sid) {
        this.service = service;
        this.sid = sid;
    }

    @Override
    public void onSuccess(Long result) {
        // intValue keeps only the low 32 bits of the Long. Counts up to Integer.MAX_VALUE pass
        // through unchanged.
        MessagingDB messagingDB = this.service.database; String sid = this.sid; int set = result.intValue();
        messagingDB.executor.execute(new SetUnreadCountTask(messagingDB, sid, set));
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Errors are passed to the library's default onError handling, and nothing is written to
        // the database.
        com.twilio.conversations.CallbackListenerDefaults.onError(this, errorInfo);
    }
}
