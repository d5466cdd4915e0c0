/*
 * Adapts a completion result to an OrganizationService.ResultCallback. Only the failure reason is
 * passed on; the integer code is dropped. A null callback means the outcome is ignored.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class CallbackListener2 implements CompletionListener {
    public final OrganizationService.ResultCallback callback;

    public CallbackListener2(OrganizationService.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int i, String reason) {
        if (callback != null) {
            callback.onFailure(reason);
        }
    }

    @Override
    public void OnSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
