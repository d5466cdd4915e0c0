/*
 * Maps fetched conversation messages to the app's message type and saves them on the messaging
 * database's executor, then clears the chat fragment's loading flag. An error skips the save but
 * still clears the flag, so a failed fetch also ends the loading state.
 */
package app.service;

import app.chat.FragmentHolder;
import app.chat.viewmodel.TypingEventCallback;
import app.chat.viewmodel.TypingViewModel;
import app.dialog.Message2;
import app.dialog.SaveMessagesTask;

import com.talvolia.messaging.db.MessagingDB;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;

import java.util.List;

public final class TwilioConversationsListener implements CallbackListener<List<Message>> {

    public final MessagingDatabaseListener listener;


    @Override
    public void onSuccess(List<Message> messages) {
        messages.size();

        //Mapping of messages and saving to database
        List<Message2> chatMessages = listener.chatService.toChatMessages(messages);

        MessagingDB db = listener.chatService.database;
        // The save runs on the database executor, not on the callback's thread, so the flag below
        // may be cleared before the messages are stored.
        db.executor.execute(new SaveMessagesTask(db, chatMessages));

        ChatService.SyncListener syncListener = listener.syncListener;
        if (syncListener != null) {
            // The sync listener must be a TypingEventCallback and its view listener a
            // FragmentHolder. If either link is null, the flag is not reset.
            TypingViewModel.Listener viewListener = ((TypingEventCallback) syncListener).listener;
            if (viewListener != null) {
                ((FragmentHolder) viewListener).fragment.loading = false;
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        ChatService.SyncListener syncListener = listener.syncListener;
        if (syncListener != null) {
            TypingViewModel.Listener viewListener = ((TypingEventCallback) syncListener).listener;
            if (viewListener != null) {
                ((FragmentHolder) viewListener).fragment.loading = false;
            }
        }
    }

    public TwilioConversationsListener(MessagingDatabaseListener listener) {
        this.listener = listener;
    }
}
