/*
 * Receives a fetched TwilioUserBEO and hands it to TwilioUserSubscriber on the main handler.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import com.talvolia.messaging.twilio.TwilioUserBEO;

public final class TwilioUserFetchCallback implements TaskCallback {
    public final ChatService chatService;

    public TwilioUserFetchCallback(ChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public final void onSuccess(Object t) {
        // Work that touches the chat client is posted to mainHandler rather than run on the
        // callback's thread.
        this.chatService.mainHandler.post(new TwilioUserSubscriber(this, (TwilioUserBEO) t));
    }

    /**
     * Failures are ignored, so no subscription or pruning happens.
     */
    @Override
    public final void onFailure(ApiError error) {
    }
}
