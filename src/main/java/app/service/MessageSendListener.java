/*
 * Watches the result of sending a chat message for one conversation: success needs no action,
 * while an error makes the owning ChatService reset that conversation's progress state.
 */
package app.service;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;

public final class MessageSendListener implements CallbackListener<Message> {
    public final String conversationId;
    public final ChatService owner;


    public MessageSendListener(ChatService owner, String conversationId) {
        this.owner = owner;
        this.conversationId = conversationId;
    }

    @Override
    public void onSuccess(Message message) {
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        this.owner.resetProgressState(conversationId);
    }
}
