/*
 * Ends a registration-driven login. Once the identity load finishes, the theme is loaded through
 * the account manager's repository, and then the outer listener's onSuccess is called.
 */
package app.service;

import app.api.ApiError;

public final class LoginSuccessNotifier implements AccountManager.IdentityListener {
    public final RegisterAuthCallback outer;

    public LoginSuccessNotifier(RegisterAuthCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(ApiError error) {
        // An identity error is not reported as a failure. It takes the same theme-then-success
        // path as onSuccess, so login goes ahead without the identity.
        outer.accountManager.repository.loadTheme(new ThemeManager.ThemeCallback() {
            @Override
            public void onComplete() {
                outer.listener.onSuccess();
            }
        });
    }

    @Override
    public void onSuccess() {
        outer.accountManager.repository.loadTheme(new ThemeManager.ThemeCallback() {
            @Override
            public void onComplete() {
                outer.listener.onSuccess();
            }
        });
    }
}
