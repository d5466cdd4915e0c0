/*
 * Adapts a CompletionListener to an OrganizationService.ResultCallback: success is passed on,
 * failure passes only its message and drops the numeric code, and a null callback turns both calls
 * into no-ops.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class CompletionListenerAdapter implements CompletionListener {
    public final OrganizationService.ResultCallback callback;

    @Override
    public final void OnSuccess() {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public final void OnFail(int i, String str) {
        if (this.callback != null) {
            this.callback.onFailure(str);
        }
    }

    public CompletionListenerAdapter(OrganizationService.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }
}
