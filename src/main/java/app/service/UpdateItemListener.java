package app.service;

import com.mivaren.context.CompletionListener;

/**
 * Marks the key updated in the organization data cache on success, before the caller's callback
 * runs; a failure leaves the cache untouched.
 */
public final class UpdateItemListener implements CompletionListener {
    public final OrganizationService.ResultCallback callback;
    public final OrganizationService store;
    public final String key;


    @Override
    public void OnSuccess() {
        store.dataCache.update(key);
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
