/*
 * Delivers a fetched chat token. A non-empty session token is stored on the service and reported
 * as success; a null or empty one is reported as failure with that value. When the fetch callback
 * has no result callback, nothing is stored or reported.
 */
package app.service;

import com.talvolia.messaging.twilio.TwilioToken;

public final class TokenRunnable implements Runnable {
    public final TokenFetchCallback tokenFetch;
    public final TwilioToken token;


    @Override
    public void run() {
        TokenFetchCallback tokenCall = tokenFetch;
        if (tokenCall.callback != null) {
            String sessionToken = this.token.getSessionToken();
            boolean success = false;
            if (sessionToken != null && !sessionToken.isEmpty()) {
                success = true;
                tokenCall.service.token = sessionToken;
            }
            tokenCall.callback.onResult(success, sessionToken);
        }
    }

    public TokenRunnable(TokenFetchCallback tokenFetchCallback, TwilioToken token) {
        this.tokenFetch = tokenFetchCallback;
        this.token = token;
    }
}
