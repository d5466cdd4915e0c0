/*
 * Bridges a context-library CompletionListener to an OrganizationService.ResultCallback. Success
 * becomes onSuccess, and failure becomes onFailure with only the message, the count being dropped.
 * Both do nothing when no callback was given.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class CompletionCallbackAdapter implements CompletionListener {
    public final OrganizationService.ResultCallback listener;
    public CompletionCallbackAdapter(final OrganizationService.ResultCallback param1)
    { super();
        this.listener = param1; }
    
    @Override
    public final void OnFail(final int count, final String message) {
        final OrganizationService.ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onFailure(message);
        }
    }

    @Override
    public final void OnSuccess() {
        final OrganizationService.ResultCallback listener = this.listener;
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
