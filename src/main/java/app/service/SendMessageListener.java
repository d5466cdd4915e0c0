/*
 * Turns the result of sending a chat message into a no-argument success or failure call on an
 * optional callback; neither the sent message nor the error details are passed on.
 */
package app.service;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;

public final class SendMessageListener implements CallbackListener {
    public final ChatService.ResultCallback callback;

    @Override
    public final void onSuccess(Object o) {
        // The cast throws if the result is not a Message; the message itself is otherwise unused.
        Message message = (Message) o;
        ChatService.ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public SendMessageListener(ChatService.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(ErrorInfo info) {
        ChatService.ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onFailure();
        }
    }
}
