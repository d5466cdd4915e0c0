/*
 * Passes a CompletionListener outcome on to an OrganizationService.ResultCallback. The numeric
 * error code is not forwarded, and both methods do nothing when no listener was given.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class StatusCompletionAdapter implements CompletionListener {
    public final OrganizationService.ResultCallback listener;

    public StatusCompletionAdapter(OrganizationService.ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void OnFail(int i, String errorMessage) {
        if (listener != null)
            listener.onFailure(errorMessage);
    }

    @Override
    public void OnSuccess() {
        if (listener != null)
            listener.onSuccess();
    }
}
