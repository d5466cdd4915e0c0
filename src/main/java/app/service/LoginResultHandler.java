/*
 * Handles the authentication call of a login. An API error goes straight to the AuthListener. A
 * successful login is followed by an identity load on the AccountManager, with an InstallListener
 * built around this handler.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.api.ApiError;
import app.api.TaskCallback;

public final class LoginResultHandler implements TaskCallback<Authentication> {
    public final AccountManager client;
    /**
     * Neither rememberMe nor credentials is read inside this class. Both are public fields,
     * readable by code that holds this handler.
     */
    public final boolean rememberMe;
    public final String credentials;
    public final AccountManager.AuthListener callback;

    public LoginResultHandler(AccountManager client, boolean rememberMe, String credentials,
                       AccountManager.AuthListener callback) {
        this.client = client;
        this.rememberMe = rememberMe;
        this.credentials = credentials;
        this.callback = callback;
    }

    @Override
    public void onError(ApiError error) {
        callback.onError(error);
    }

    @Override
    public void onSuccess(Authentication result) {
        // The Authentication object itself is not used here. Success only triggers the identity
        // load.
        client.loadIdentity(new InstallListener(this));
    }
}
