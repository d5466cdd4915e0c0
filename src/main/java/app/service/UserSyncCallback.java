/*
 * Completes a user sync. If the new username differs from the stored one, it drops the old cached
 * account, switches the session username and then notifies the optional listener.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.util.StringUtils;

public final class UserSyncCallback implements TaskCallback<Object> {
    public final AccountManager accountManager;
    public final String storedUsername;
    public final String username;
    public final AccountManager.LoginListener listener;

    /**
     * The new username comes before the stored one in the argument order.
     */
    public UserSyncCallback(AccountManager accountManager, String username, String storedUsername, AccountManager.LoginListener listener) {
        this.accountManager = accountManager;
        this.username = username;
        this.storedUsername = storedUsername;
        this.listener = listener;
    }

    @Override
    public final void onFailure(ApiError error) {
        if (this.listener != null) {
            this.listener.onFailure(error);
        }
    }

    @Override
    public final void onSuccess(Object o) {
        // An empty new username keeps the stored one. A different non-empty one removes the old
        // cached account before the switch.
        if (!StringUtils.isEmpty(this.username) && !this.storedUsername.equals(this.username)) {
            this.accountManager.session.removeCachedAccount(this.storedUsername);
            this.accountManager.session.setUsername(this.username);
        }
        if (this.listener != null) {
            this.listener.onSuccess();
        }
    }
}
