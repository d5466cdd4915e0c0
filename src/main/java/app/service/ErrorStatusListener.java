/*
 * Status listener that does nothing on success and hands every error to the library's default
 * onError.
 */
package app.service;

import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.StatusListener;

public final class ErrorStatusListener implements StatusListener {
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        com.twilio.conversations.StatusListenerDefaults.onError(this, errorInfo);
    }
}
