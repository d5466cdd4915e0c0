package app.service;

import com.mivaren.context.CompletionListener;

/**
 * Stores the new last name in the session on success, before the caller's callback runs; a
 * failure leaves the session untouched.
 */
public final class UpdateItemListener implements CompletionListener {
    public final OrganizationService.ResultCallback callback;
    public final OrganizationService store;
    public final String key;


    @Override
    public void OnSuccess() {
        store.dataCache.setLastName(key);
        if (callback != null)
            callback.onSuccess();
    }

    @Override
    public void OnFail(int error, String msg) {
        if (callback != null)
            callback.onFailure(msg);
    }

    public UpdateItemListener(OrganizationService store, String key, OrganizationService.ResultCallback callback) {
        this.store = store;
        this.key = key;
        this.callback = callback;
    }
}
