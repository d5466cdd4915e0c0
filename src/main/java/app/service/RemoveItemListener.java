package app.service;

import com.mivaren.context.CompletionListener;

/**
 * On success drops the key from the organization data cache before notifying the caller, so the
 * callback sees the cache already changed.
 */
public final class RemoveItemListener implements CompletionListener {
    public final OrganizationService.ResultCallback callback;
    public final OrganizationService store;
    public final String key;


    @Override
    public void OnSuccess() {
        store.dataCache.remove(key);
        if (callback != null)
            callback.onSuccess();
    }

    @Override
    public void OnFail(int error, String msg) {
        if (callback != null)
            callback.onFailure(msg);
    }

    public RemoveItemListener(OrganizationService store, String key, OrganizationService.ResultCallback callback) {
        this.store = store;
        this.key = key;
        this.callback = callback;
    }
}
