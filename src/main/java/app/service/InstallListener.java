package app.service;

import app.api.ApiError;
import app.core.AccountManager;

public final class InstallListener implements IdentityService.IdentityListener {

    public final LoginResultHandler step;

    public InstallListener(LoginResultHandler step) {
        this.step = step;
    }

    /**
     * The flag is stored and the account is cached first. Success is reported only after the theme
     * has loaded.
     */
    @Override
    public void onSuccess() {
        AccountManager accountManager = step.client.accountManager;
        boolean rememberMe = step.rememberMe;
        synchronized (accountManager) {
            accountManager.preferences.putBoolean("a_dll", rememberMe);
        }
        step.client.accountManager.addCachedAccount(step.credentials);
        step.client.themeManager.loadTheme(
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
        // The session is cleared and marked inactive before the callback runs, so the callback
        // sees a logged-out client.
        step.client.clearSession();
        step.client.sessionState.setActive(false);
        step.callback.onFailure(error);
    }
}
