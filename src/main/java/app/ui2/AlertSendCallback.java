/*
 * Receives the outcome of a panic alert send and shows the matching message dialog on the score
 * screen. A success posts ShowAlertSentRunnable and a failure posts ShowAlertErrorRunnable, both
 * through the fragment's runOnUiThreadSafe.
 */
package app.ui2;

import app.service.OrganizationService;

public final class AlertSendCallback implements OrganizationService.ResultCallback {
    public final SendAlertClickListener listener;

    public AlertSendCallback(SendAlertClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        // The chain listener, panicListener, fragment leads back to the ScoreFragment whose alert
        // button started the send.
        this.listener.panicListener.fragment.runOnUiThreadSafe(new ShowAlertSentRunnable(this));
    }

    @Override
    public final void onFailure(String errorMessage) {
        this.listener.panicListener.fragment.runOnUiThreadSafe(new ShowAlertErrorRunnable(this));
    }
}
