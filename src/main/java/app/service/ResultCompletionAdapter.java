/*
 * Adapts a CompletionListener result into an OrganizationService.ResultCallback. Success and
 * failure map across one to one, the numeric error code is dropped, and a null listener makes both
 * calls do nothing.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class ResultCompletionAdapter implements CompletionListener {
    public final OrganizationService.ResultCallback listener;

    public ResultCompletionAdapter(OrganizationService.ResultCallback listener) {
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
