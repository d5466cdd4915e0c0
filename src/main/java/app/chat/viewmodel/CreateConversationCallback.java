package app.chat.viewmodel;

import app.service.ChatService;

/**
 * Collects the outcome of starting a conversation (every participant added, or a failure) and
 * hands it to the screen's listener.
 */
public final class CreateConversationCallback extends ChatService.PendingCounter {
    public final ConversationListViewModel.CreateConversationListener listener;

    public CreateConversationCallback(ConversationListViewModel.CreateConversationListener listener) {
        this.listener = listener;
    }

    /** The conversation (new, or the one that already has these participants) is ready. */
    public void onSuccess(String sid) {
        if (listener != null) {
            listener.onConversationReady(sid);
        }
    }

    /** Nothing could be started, e.g. with no chat client. */
    public void onError() {
        if (listener != null) {
            listener.onConversationFailed();
        }
    }

    @Override
    public void onAllFailed() {
        onError();
    }

    @Override
    public void onAllSucceeded(String sid) {
        onSuccess(sid);
    }
}
