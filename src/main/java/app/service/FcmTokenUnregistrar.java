package app.service;

import com.mivaren.context.Diag;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import i5.OnCompleteListener;
import i5.Task;

public final class FcmTokenUnregistrar implements OnCompleteListener<String> {
    public final ChatService service;

    public FcmTokenUnregistrar(ChatService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<String> task) {
        // Also stops when there is no client, logging a blank Exception if l() gave none.
        if (!task.q() || task.m() == null || service.client == null) {
            Exception err = task.l();
            if (err == null) err = new Exception();
            Diag.d("ChatService", "getInstanceId failed", err);
            return;
        }
        String token = task.m();
        ConversationsClient.FCMToken fcmToken = new ConversationsClient.FCMToken(token);
        service.client.unregisterFCMToken(fcmToken, null);
        // Conversation listeners are detached before shutdown; client is nulled last so later null
        // checks see it gone.
        for (Conversation conversation : service.client.getMyConversations()) {
            conversation.removeListener(service);
        }
        service.client.shutdown();
        service.client.removeListener(service);
        service.client = null;
    }
}
