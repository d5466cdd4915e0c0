package app.service;

import com.mivaren.context.CompletionListener;

/**
 * On success stores the new first name in the session before notifying the caller, so the
 * callback sees the session already changed.
 */
public final class RemoveItemListener implements CompletionListener {
    public final OrganizationService.ResultCallback callback;
    public final OrganizationService store;
    public final String key;


    @Override
    public void OnSuccess() {
        store.dataCache.setFirstName(key);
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
