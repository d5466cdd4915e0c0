package app.service;

import com.talvolia.datamodel.UserAccount;

import app.network.ApiError;
import app.network.TaskCallback;

/**
 * Reports only success or failure; the fetched UserAccount is not passed on. The listener may be
 * null, as fetchIdentity passes null.
 */
public final class UserAccountCallback implements TaskCallback<UserAccount> {
    public final AccountManager.IdentityListener listener;

    @Override
    public void onSuccess(UserAccount userAccount) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    public UserAccountCallback(AccountManager.IdentityListener callback) {
        this.listener = callback;
    }
}
