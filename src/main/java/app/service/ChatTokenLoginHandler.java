/*
 * Finishes chat start-up once an access token request completes. On success it creates a
 * ConversationsClient, stores it on the ChatService and registers the service as its listener.
 * Every failure path, and the success path, reports to the StateListeners queued in
 * service.startListeners and then clears that queue. Each waiting listener is therefore told once,
 * with true or false.
 */
package app.service;

import android.content.Context;

import com.mivaren.context.Diag;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.ErrorInfo;

public final class ChatTokenLoginHandler implements ChatService.TokenCallback {
    public final Context context;
    public final ChatService service;

    public ChatTokenLoginHandler(ChatService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onResult(boolean success, String accessToken) {
        if (success) {
            Diag.d("ChatService", "getAccessToken onSuccess");
            ConversationsClient.setLogLevel(ConversationsClient.LogLevel.INFO);
            // Passes the application context, so the client does not keep a reference to a
            // shorter-lived context. The client properties come from the service.
            ConversationsClient.create(context.getApplicationContext(), accessToken, service.clientProperties,
                new CallbackListener<ConversationsClient>() {
                    @Override
                    public void onSuccess(ConversationsClient result) {
                        Diag.d("ChatService", "ChatClient.create onSuccess");
                        ChatService chatService = service;
                        // The client is stored and the listener attached before the queued
                        // listeners hear true, so they can use service.client as soon as they are
                        // called.
                        chatService.client = result;
                        result.addListener(chatService);
                        // Null entries in the queue are skipped rather than causing a failure.
                        for (ChatService.StateListener listener : service.startListeners) {
                            if (listener != null) listener.onStateChanged(true);
                        }
                        // Clearing after the loop means listeners that queue later wait for the
                        // next start rather than being told again by this one.
                        service.startListeners.clear();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Client creation failed: every queued listener gets false, then the queue
                        // is emptied.
                        com.twilio.conversations.CallbackListenerDefaults.onError(this, errorInfo);
                        for (ChatService.StateListener listener : service.startListeners) {
                            if (listener != null) listener.onStateChanged(false);
                        }
                        service.startListeners.clear();
                    }
                });
        } else {
            // The token request itself failed, so no client is created, and every queued listener
            // is told false.
            Diag.d("ChatService", "getAccessToken onError");
            for (ChatService.StateListener listener : service.startListeners) {
                if (listener != null) listener.onStateChanged(false);
            }
            service.startListeners.clear();
        }
    }
}
