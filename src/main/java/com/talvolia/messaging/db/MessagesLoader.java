/*
 * Loads older messages of one conversation from Twilio. It reads the dialog's first stored message
 * index, looks up the conversation through the ChatService held by the callback, and asks for up
 * to 20 earlier messages, whose results go to a TwilioConversationsListener. When no conversation
 * is found, it clears the chat fragment's loading flag instead.
 */
package com.talvolia.messaging.db;

import app.chat.FragmentHolder;
import app.chat.viewmodel.TypingEventCallback;
import app.chat.viewmodel.TypingViewModel;
import app.service.ChatService;
import app.service.MessagingDatabaseListener;
import app.service.TwilioConversationsListener;

import com.twilio.conversations.Conversation;

public final class MessagesLoader implements Runnable {
    public final MessagingDB database;
    public final String dialogId;
    public final MessagingDB.Listener callback;

    public MessagesLoader(MessagingDB database, String dialogId, MessagingDB.Listener callback) {
        this.database = database;
        this.dialogId = dialogId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Null when no message of this dialog is stored yet; the boxed Long keeps that case apart
        // from a real index below.
        Long firstIdx = database.getUserDao().getFirstIndex(dialogId);

        // The callback must be a MessagingDatabaseListener, or this cast throws before anything is
        // fetched.
        MessagingDatabaseListener listener = (MessagingDatabaseListener) callback;
        Conversation conversation = listener.chatService.findConversation(listener.conversationId);

        if (conversation == null) {
            // No conversation to load from: end the loading state
            ChatService.SyncListener syncListener = listener.syncListener;
            if (syncListener != null) {
                TypingViewModel.Listener typingListener = ((TypingEventCallback) syncListener).listener;
                if (typingListener != null) {
                    ((FragmentHolder) typingListener).fragment.loading = false;
                }
            }
        } else {
            // Fetch the 20 messages preceding the oldest stored one
            // With nothing stored yet, the newest page is fetched.
            conversation.getMessagesBefore(firstIdx != null ? firstIdx : Long.MAX_VALUE, 20, new TwilioConversationsListener(listener));
        }
    }
}
