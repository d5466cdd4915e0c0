/*
 * When the Firebase token task completes, registers the resulting FCM token with the chat client
 * held by ChatService.
 */
package app.service;

import com.mivaren.context.Diag;
import com.twilio.conversations.ConversationsClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FcmTokenRegistrar implements OnCompleteListener<String> {
    public final ChatService service;

    public FcmTokenRegistrar(ChatService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<String> task) {
        // A failed task or a null token is only logged, and nothing is registered.
        if (!task.isSuccessful() || task.getResult() == null) {
            Diag.d("ChatService", "getInstanceId failed", task.getException());
            return;
        }
        String token = task.getResult();
        // If the chat client has not been created yet, the token is dropped and not retried here.
        // Passing null means no completion callback is requested.
        if (service.client != null) {
            ConversationsClient.FCMToken fcmToken = new ConversationsClient.FCMToken(token);
            service.client.registerFCMToken(fcmToken, null);
        }
    }
}
