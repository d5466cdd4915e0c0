/*
 * Handles the reply to an identity-config request by storing the page under "keyIdentityConfig" in
 * the account settings and then notifying the optional listener. A failure only forwards the error
 * text.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.PageIdentityConfig;

public final class IdentityConfigCallback implements TaskCallback {
    public final AccountManager accountManager;
    public final AccountManager.AccountListener listener;

    public IdentityConfigCallback(AccountManager accountManager, AccountManager.AccountListener listener) {
        this.accountManager = accountManager;
        this.listener = listener;
    }

    /**
     * A null result is stored as a new empty PageIdentityConfig, so the key holds an object after
     * every success. The listener is told only after the write.
     */
    @Override
    public final void onSuccess(Object t) {
        ((MivarenPrefs) this.accountManager.settings).putObject("keyIdentityConfig", t == null ? new PageIdentityConfig() : (PageIdentityConfig) t);
        if (this.listener != null) {
            this.listener.onSuccess();
        }
    }

    @Override
    public final void onFailure(ApiError error) {
        if (this.listener != null) {
            // The ApiError reaches the listener as its toString text.
            this.listener.onFailure(error.toString());
        }
    }
}
