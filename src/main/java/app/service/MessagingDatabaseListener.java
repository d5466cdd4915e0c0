/*
 * Holds the chat service, the conversation id and a sync listener that may be null.
 * TwilioConversationsListener reads these when a message fetch returns; this class adds no
 * behaviour itself.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;

public final class MessagingDatabaseListener implements MessagingDB.Listener {
    public final ChatService chatService;
    public final String conversationId;
    public final ChatService.SyncListener syncListener;

    public MessagingDatabaseListener(ChatService chatService, String conversationId, ChatService.SyncListener syncListener) {
        this.chatService = chatService;
        this.conversationId = conversationId;
        this.syncListener = syncListener;
    }
}
