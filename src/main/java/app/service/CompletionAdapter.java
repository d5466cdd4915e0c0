/*
 * Forwards a completion to an OrganizationService.ResultCallback: success as onSuccess, failure as
 * onFailure with the message only, dropping the code. A null callback ignores both.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class CompletionAdapter implements CompletionListener {
    public final OrganizationService.ResultCallback callback;

    @Override
    public void OnFail(int error, String msg) {
        if (callback != null)
            callback.onFailure(msg);
    }

    @Override
    public void OnSuccess() {
        if (callback != null)
            callback.onSuccess();
    }

    public CompletionAdapter(OrganizationService.ResultCallback callback) {
        this.callback = callback;
    }
}
