/*
 * Receives messages fetched for one conversation and records them in the messaging database.
 */
package app.service;

import app.dialog.Message2;
import app.dialog.UpdateLastIndexTask;
import com.talvolia.messaging.db.MessagingDB;
import com.twilio.conversations.CallbackListener;

import java.util.List;

public final class TwilioConversationsCallback implements CallbackListener<List> {
    public final ChatService chatService;
    public final String conversationId;

    public TwilioConversationsCallback(ChatService chatService, String conversationId) {
        this.chatService = chatService;
        this.conversationId = conversationId;
    }

    @Override
    public final void onSuccess(List messages) {
        List<Message2> chatMessages = this.chatService.toChatMessages(messages);
        MessagingDB database = this.chatService.database;
        // The messages are converted first, and the update then runs on the database's executor
        // rather than on the calling thread.
        database.executor.execute(new UpdateLastIndexTask(database, this.conversationId, chatMessages));
    }
}
