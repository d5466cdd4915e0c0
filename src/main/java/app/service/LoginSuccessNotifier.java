package app.service;

import app.api.ApiError;

/**
 * Identity load outcome is not surfaced: error and success alike refresh the repository, then
 * report success.
 */
public final class LoginSuccessNotifier implements AccountManager.IdentityListener {
    public final AccountManager.RegisterAuthCallback outer;

    public LoginSuccessNotifier(AccountManager.RegisterAuthCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(ApiError error) {
        outer.accountManager.repository.refresh(new ThemeManager.ThemeCallback() {
            @Override
            public void onComplete() {
                outer.callback.onSuccess();
            }
        });
    }

    @Override
    public void onSuccess() {
        outer.accountManager.repository.refresh(new ThemeManager.ThemeCallback() {
            @Override
            public void onComplete() {
                outer.callback.onSuccess();
            }
        });
    }
}
