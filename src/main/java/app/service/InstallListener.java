/*
 * Finishes a login step once the identity call returns. On success it stores the remember-me flag
 * and caches the credentials. It then reports success only after the theme has loaded. On failure
 * it clears the user session before forwarding the error.
 */
package app.service;

import app.api.ApiError;

public final class InstallListener implements AccountManager.IdentityListener {

    public final LoginResultHandler step;

    public InstallListener(LoginResultHandler step) {
        this.step = step;
    }

    @Override
    public void onSuccess() {
        app.core.AccountManager accountManager = step.client.session;
        boolean rememberMe = step.rememberMe;
        // The flag write happens while holding the lock on the session object, the same object
        // whose store is written.
        synchronized (accountManager) {
            accountManager.store.putBoolean2("a_dll", rememberMe);
        }
        step.client.session.addCachedAccount(step.credentials);
        // Success reaches the caller only from inside the theme callback, so listeners run after
        // the theme is available.
        step.client.repository.loadTheme(
                new ThemeManager.ThemeCallback() {
                    @Override
                    public void onComplete() {
                        step.callback.onSuccess();
                    }
                }
        );
    }

    @Override
    public void onFailure(ApiError error) {
        step.client.engine.clearUserSession(false);
        step.callback.onFailure(error);
    }
}
