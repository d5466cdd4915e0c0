/*
 * Adapts an authentication task to an AuthListener: success drops the Authentication value and
 * only signals, and failure passes the ApiError on. The listener is called without a null check,
 * so it must be non-null.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.api.ApiError;
import app.api.TaskCallback;

public final class AuthenticationCallback implements TaskCallback<Authentication> {
    public final AccountManager.AuthListener listener;

    @Override
    public void onSuccess(Authentication result) {
        listener.onSuccess();
    }

    @Override
    public void onFailure(ApiError error) {
        listener.onFailure(error);
    }

    public AuthenticationCallback(AccountManager.AuthListener callback) {
        this.listener = callback;
    }
}
