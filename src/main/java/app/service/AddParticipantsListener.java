/*
 * Reacts to the result of an asynchronous conversation call: on success it adds every identity in
 * the set as a participant of the returned conversation, giving each add its own
 * ConversationRemover built from this listener; on error it tells the shared PendingCounter that
 * everything failed.
 */
package app.service;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ErrorInfo;

import java.util.HashSet;
import java.util.Iterator;

public final class AddParticipantsListener implements CallbackListener {


    public final ChatService.PendingCounter callbackHolder;

    public final HashSet identities;

    public AddParticipantsListener(ChatService.PendingCounter pendingCounter, HashSet hashSet) {

        this.callbackHolder = pendingCounter;
        this.identities = hashSet;
    }

    @Override
    public final void onSuccess(Object obj) {

        final Conversation conversation;

        conversation = (Conversation) obj;
        // The counter receives the full set size before the first add is issued.
        callbackHolder.pendingCount = this.identities.size();
        Iterator iterator = this.identities.iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            conversation.addParticipantByIdentity(next, null, new ConversationRemover(this, conversation));
        }
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {

        callbackHolder.onAllFailed();
    }
}
