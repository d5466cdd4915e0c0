/*
 * Callback for fetching a chat conversation that the user is leaving. On success it destroys or
 * leaves the conversation, depending on whether the owner's identity created it, and hands the
 * follow-up to a SyncStatusListener. On error it hides the progress indicator and navigates back
 * on the chat screen.
 */
package app.service;

import app.chat.viewmodel.DeleteConversationCallback;
import app.chat.viewmodel.ParticipantsViewModel;
import app.chat.ui.ChatLeaveHandler;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ErrorInfo;

public final class LeaveConversationListener implements CallbackListener {
    public final ChatService owner;
    public final ChatService.RefreshListener callback;

    /**
     * An error ends the leave flow on screen without retrying, and nothing happens when no
     * callback was given.
     */
    @Override
    public final void onError(ErrorInfo info) {
        ChatService.RefreshListener callback = this.callback;
        if (callback != null) {
            // The callback must be a DeleteConversationCallback and its listener a
            // ChatLeaveHandler, or these casts throw.
            ParticipantsViewModel.DeleteConversationListener listener = ((DeleteConversationCallback) callback).listener;
            if (listener != null) {
                ChatLeaveHandler cast = (ChatLeaveHandler) listener;
                cast.activity.hideProgress();
                cast.activity.onBackPressed();
            }
        }
    }

    @Override
    public final void onSuccess(Object o) {
        Conversation conversation = (Conversation) o;
        // One listener, linked back to this instance, receives the result of either destroy or
        // leave.
        SyncStatusListener listener = new SyncStatusListener(this);
        // The creator destroys the conversation, any other participant only leaves it
        if (conversation.getCreatedBy().equals(this.owner.identity)) {
            conversation.destroy(listener);
        } else {
            conversation.leave(listener);
        }
    }

    public LeaveConversationListener(ChatService owner, ChatService.RefreshListener callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
