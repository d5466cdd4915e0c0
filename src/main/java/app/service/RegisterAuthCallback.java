/*
 * Finishes a registration once authentication succeeds. It stores the dll flag under the session's
 * lock, adds the username to the cached accounts, then loads the identity with
 * LoginSuccessNotifier wrapping this callback for the rest. An authentication failure goes
 * straight to the registering caller.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.api.ApiError;
import app.api.TaskCallback;

public final class RegisterAuthCallback implements TaskCallback<Authentication> {

    public final AccountManager.RegisterListener listener;

    public final String username;

    public final boolean dllEnabled;

    public final AccountManager accountManager;


    @Override
    public void onSuccess(Authentication result) {
        final app.core.AccountManager userSession = accountManager.session;

        synchronized (userSession) {
            userSession.store.putBoolean2("a_dll", dllEnabled);
        }

        accountManager.session.addCachedAccount(username);

        accountManager.loadIdentity(new LoginSuccessNotifier(this));
    }

    @Override
    public void onFailure(ApiError error) {
        this.listener.onFailure(error);
    }

    public RegisterAuthCallback(AccountManager accountManager, boolean dllEnabled, String username, AccountManager.RegisterListener listener) {
        this.accountManager = accountManager;
        this.dllEnabled = dllEnabled;
        this.username = username;
        this.listener = listener;
    }
}
