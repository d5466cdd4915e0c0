/*
 * Relays the outcome of sending an alert to an optional result callback and logs each outcome; on
 * failure only the message text is passed on, and the numeric code is dropped.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public final class AlertSendListener implements CompletionListener {
    public final OrganizationService.ResultCallback callback;

    @Override
    public final void OnFail(int code, String message) {
        Diag.i("OrganizationService", "Send Alert KO");
        OrganizationService.ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    @Override
    public final void OnSuccess() {
        Diag.i("OrganizationService", "Send Alert OK");
        OrganizationService.ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * A null callback is allowed, in which case both outcomes only log.
     */
    public AlertSendListener(OrganizationService.ResultCallback callback) {
        this.callback = callback;
    }
}
