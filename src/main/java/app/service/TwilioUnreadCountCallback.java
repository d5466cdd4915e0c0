/*
 * Receives a conversation's unread count and stores it through the messaging database's executor.
 */
package app.service;

import app.dialog.SetUnreadCountTask;
import com.talvolia.messaging.db.MessagingDB;
import com.twilio.conversations.CallbackListener;

public final class TwilioUnreadCountCallback implements CallbackListener<Long> {
    public final ChatService chatService;
    public final String conversationId;

    public TwilioUnreadCountCallback(ChatService chatService, String conversationId) {
        this.chatService = chatService;
        this.conversationId = conversationId;
    }

    @Override
    public final void onSuccess(Long count) {
        MessagingDB database = this.chatService.database;
        // A null count is stored as 0.
        database.executor.execute(new SetUnreadCountTask(database, this.conversationId, count != null ? count.intValue() : 0));
    }
}
