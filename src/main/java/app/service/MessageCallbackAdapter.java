/*
 * Adapts a Conversations CallbackListener for a Message to ChatService.ResultCallback, calling
 * only onSuccess or onFailure, and skipping both when the callback is null.
 */
package app.service;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;

public final class MessageCallbackAdapter implements CallbackListener<Message> {
    public final ChatService.ResultCallback listener;


    public MessageCallbackAdapter(final ChatService.ResultCallback param1)
    { super();
        this.listener = param1; }

    @Override
    public final void onError(final ErrorInfo twlioErrorInfo) {
        final ChatService.ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public final void onSuccess(final Message message) {
        final ChatService.ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
