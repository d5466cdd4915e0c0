/*
 * Chains a second step after a config fetch succeeds: it requests the identity extra fields and
 * reports to the caller only when that request finishes. A failure of the first step goes straight
 * to the caller. Every call is guarded, so the caller's callback may be null.
 */
package app.service;

public final class ConfigSuccessListener implements AccountManager.AccountListener {
    public final AccountManager.AccountListener callback;
    public final AccountManager accountManager;


    @Override
    public void onSuccess() {
        // This forwarder only adds null checks around the caller's callback before
        // IdentityExtraFieldsCallback receives it.
        AccountManager.AccountListener forwarder = new AccountManager.AccountListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
        AuthService engine = accountManager.engine;
        engine.networkClient.fetchPageIdentityExtraField(new IdentityExtraFieldsCallback(accountManager, forwarder));
    }

    @Override
    public void onFailure(String error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public ConfigSuccessListener(AccountManager accountManager, AccountManager.AccountListener callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }
}
