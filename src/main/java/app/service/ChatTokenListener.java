/*
 * On a successful result, pushes the new token to the chat service's client if one exists.
 * Failures and a missing client are ignored.
 */
package app.service;

import com.mivaren.context.Diag;

public final class ChatTokenListener implements ChatService.TokenCallback {

    public final ChatService service;


    @Override
    public void onResult(boolean success, String result) {
        if (service.client != null && success) {
            Diag.d("ChatService", "chatClient UpdateToken");
            service.client.updateToken(result, null);
        }
    }


    public ChatTokenListener(ChatService service) {
        this.service = service;
    }
}
