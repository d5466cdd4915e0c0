/*
 * Counts down the completions of a batch of Twilio status calls on the PendingCounter reached
 * through group.callbackHolder; pendingCount must be set before any call finishes. When the last
 * call ends with any error latched, the conversation is destroyed and onAllFailed runs; otherwise
 * onAllSucceeded gets its sid.
 */
package app.service;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.StatusListener;

public final class ConversationRemover implements StatusListener {
    public final AddParticipantsListener group;
    public final Conversation conversation;

    @Override
    public void onError(ErrorInfo error) {
        group.callbackHolder.failed = true;
        // With three pending calls, two successes then one error: the error sets failed, the count
        // hits zero and the conversation is destroyed.
        if (--group.callbackHolder.pendingCount == 0) {
            conversation.destroy(null);
            group.callbackHolder.onAllFailed();
        }
    }

    @Override
    public void onSuccess() {
        if (--group.callbackHolder.pendingCount == 0) {
            if (!group.callbackHolder.failed) {
                group.callbackHolder.onAllSucceeded(conversation.getSid());
            } else {
                conversation.destroy(null);
                group.callbackHolder.onAllFailed();
            }
        }
    }

    public ConversationRemover(AddParticipantsListener group, Conversation conversation) {
        this.group = group;
        this.conversation = conversation;
    }
}
