/*
 * On a successful status report, stores the chat client's own user through ChatService.
 */
package app.service;

import com.twilio.conversations.StatusListener;

public final class ConversationsStatusListener implements StatusListener {
    public final ChatService chatService;

    public ConversationsStatusListener(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public final void onSuccess() {
        // A null client means there is no user to read, so nothing is saved.
        if (this.chatService.client != null) {
            this.chatService.saveUser(this.chatService.client.getMyUser());
        }
    }
}
