package app.chat.viewmodel;

import app.service.ChatService;

/**
 * Hands the chat service's result of a send on to the sender's listener.
 */
public final class ForwardingCompletionCallback implements ChatService.ResultCallback {
    public final TypingViewModel.SendResultListener listener;

    public ForwardingCompletionCallback(TypingViewModel.SendResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
