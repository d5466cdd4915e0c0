/*
 * Continues sign-up once registration succeeds. When anonymous login is enabled in the app
 * metadata and the session's username is an anonymous email that differs from the one derived from
 * the consumer id, it logs in again with the derived email. Otherwise it goes straight to the
 * post-sign-up step. A failed re-login clears the user session and the stored configs and then
 * shows the error; a failed registration only shows the error.
 */
package app.ui;

import android.content.Context;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.core.AppMetaData;
import app.api.ApiError;
import app.service.AccountManager;
import app.service.AuthService;

public final class AnonymousLoginCallback
        implements AccountManager.RegisterListener {
    public final SignUpOrLoginActivity activity;

    public AnonymousLoginCallback(final SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        final AccountManager accountManager = this.activity.getNotificationService();
        final Context context = this.activity.getApplicationContext();
        // Shared by both paths, so the direct path and a successful re-login end in the same
        // postSignUp call.
        final AccountManager.LoginListener loginListener = new AccountManager.LoginListener() {
            @Override
            public void onSuccess() {
                SignUpOrLoginActivity.postSignUp(AnonymousLoginCallback.this.activity);
            }

            @Override
            public void onError(final ApiError error) {
                ((AuthService) AnonymousLoginCallback.this.activity.getServiceContainer().getService(13)).clearUserSession(false);
                AnonymousLoginCallback.this.activity.getNotificationService().clearConfigs();
                SignUpOrLoginActivity.postLoginMessage(AnonymousLoginCallback.this.activity, error.toString());
            }
        };
        // Missing metadata counts as disabled, since the lookup defaults to false.
        if (AppMetaData.getBooleanMetaData(context, "login.anonymous.enable", false)) {
            final String email = accountManager.session.getUsername();
            if (app.core.AccountManager.isAnonymousEmail(email)) {
                final String consumerId = String.valueOf(accountManager.session.getConsumerId());
                final String desiredEmail = app.core.AccountManager.makeAnonymousEmail(consumerId);
                // Example: a consumer id of 42 yields makeAnonymousEmail("42"); a login is issued
                // only if the stored username differs from that value.
                if (!email.equals(desiredEmail)) {
                    accountManager.login(consumerId, null, desiredEmail, null, loginListener);
                    return;
                }
            }
        }
        loginListener.onSuccess();
    }

    @Override
    public void onError(final ApiError error) {
        SignUpOrLoginActivity.postLoginMessage(this.activity, error.toString());
    }
}
