package app.service;

import app.api.TaskCallback;

/**
 * The answer to a chat token fetch of ChatService.fetchToken. TokenRunnable stores the token on
 * service and tells callback.
 */
public abstract class TokenFetchCallback implements TaskCallback {
    public final ChatService service;
    public final ChatService.TokenCallback callback;

    public TokenFetchCallback(ChatService service, ChatService.TokenCallback callback) {
        this.service = service;
        this.callback = callback;
    }
}
