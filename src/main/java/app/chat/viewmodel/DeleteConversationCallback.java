package app.chat.viewmodel;

import app.service.ChatService;

/**
 * Reports a failed delete (leave) of a conversation to the screen; success is handled where the
 * conversation is left.
 */
public final class DeleteConversationCallback implements ChatService.RefreshListener {
    public final ParticipantsViewModel.DeleteConversationListener listener;

    public DeleteConversationCallback(ParticipantsViewModel.DeleteConversationListener listener) {
        this.listener = listener;
    }

    /** The conversation could not be reached, e.g. with no chat client. */
    public void onFailure() {
        showDeleteError();
    }

    public void showDeleteError() {
        if (listener != null) {
            listener.onDeleteFailed();
        }
    }
}
