/*
 * Tears down the ChatService chat client once the Firebase token task completes. It unregisters
 * the FCM token, detaches the service from each of the user's conversations and from the client,
 * shuts the client down and clears service.client.
 */
package app.service;

import com.mivaren.context.Diag;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FcmTokenUnregistrar implements OnCompleteListener<String> {
    public final ChatService service;

    public FcmTokenUnregistrar(ChatService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<String> task) {
        // Also stops when there is no client, because there is nothing to unregister or shut down.
        if (!task.isSuccessful() || task.getResult() == null || service.client == null) {
            Exception err = task.getException();
            // The task may have no exception, for example on success with a null result, so an
            // empty one is made for the log call.
            if (err == null) err = new Exception();
            Diag.d("ChatService", "getInstanceId failed", err);
            return;
        }
        String token = task.getResult();
        ConversationsClient.FCMToken fcmToken = new ConversationsClient.FCMToken(token);
        service.client.unregisterFCMToken(fcmToken, null);
        // The service's listener is removed from each conversation before shutdown, so it receives
        // no more conversation events.
        for (Conversation conversation : service.client.getMyConversations()) {
            conversation.removeListener(service);
        }
        service.client.shutdown();
        service.client.removeListener(service);
        // Setting the field to null is what other code, such as the null check in
        // FcmTokenRegistrar, relies on to see that there is no client.
        service.client = null;
    }
}
