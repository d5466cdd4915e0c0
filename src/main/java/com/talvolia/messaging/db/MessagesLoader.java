package com.talvolia.messaging.db;

import app.chat.FragmentHolder;
import app.chat.viewmodel.TypingEventCallback;
import app.chat.viewmodel.TypingViewModel;
import app.service.ChatService;
import app.service.MessagingDatabaseListener;
import app.service.TwilioConversationsListener;

import com.twilio.conversations.Conversation;

/**
 * Requests the page of messages older than the oldest one stored for a dialog.
 */
public final class MessagesLoader implements Runnable {
    public final MessagingDB database;
    public final String dialogId;
    public final MessagingDB.MessagesCallback callback;

    public MessagesLoader(MessagingDB database, String dialogId, MessagingDB.MessagesCallback callback) {
        this.database = database;
        this.dialogId = dialogId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The oldest stored index is the point the request pages backward from.
        long firstIdx = database.getDialogDao().getFirstIndex(dialogId);

        // The callback must be a MessagingDatabaseListener; any other type throws
        // ClassCastException here.
        MessagingDatabaseListener listener = (MessagingDatabaseListener) callback;
        Conversation conversation = listener.service.findConversation(listener.sid);

        if (conversation == null) {
            // No conversation to load from: end the loading state
            ChatService.SyncListener syncListener = listener.syncListener;
            // If any listener in the chain is null, the loading flag is left unchanged.
            if (syncListener != null) {
                TypingViewModel.Listener typingListener = ((TypingEventCallback) syncListener).listener;
                if (typingListener != null) {
                    ((FragmentHolder) typingListener).fragment.loading = false;
                }
            }
        } else {
            // Fetch the 20 messages preceding the oldest stored one
            conversation.getMessagesBefore(firstIdx, 20, new TwilioConversationsListener(listener));
        }
    }
}
