/*
 * Adapts a CompletionListener to an OrganizationService.ResultCallback, so an outcome from the
 * context layer reaches the organization service's caller.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class CompletionForwarder implements CompletionListener {
    public final OrganizationService.ResultCallback callback;

    public CompletionForwarder(OrganizationService.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void OnSuccess() {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    /**
     * The numeric error code is dropped: only the description reaches the callback, and a null
     * callback makes both outcomes a no-op.
     */
    @Override
    public final void OnFail(int errorCode, String errorDescription) {
        if (this.callback != null) {
            this.callback.onFailure(errorDescription);
        }
    }
}
