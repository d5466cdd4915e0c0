/*
 * Handles the confirm button of a sign-up choice dialog by creating or logging in an account for
 * the option this listener was built with. The anonymous option registers a new user with a random
 * UUID as name and password and an email derived from that name. The device option logs in with
 * the device id as name and a password derived from the API key, the device id and the current UTC
 * year. Both options check the network first and show the loading dialog before the asynchronous
 * call, whose callback holds the activity.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.core.Config;
import device.DeviceInfo;
import app.ui2.WelcomeFragment;
import app.service.AccountManager;
import app.service.LoginResultHandler;
import app.ui.AnonymousLoginCallback;
import app.ui.SignUpLoginCallback;
import app.util.ConnectivityUtils;

import com.mivaren.context.Engine;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public final class SignUpChoiceListener implements DialogInterface.OnClickListener {

    public final SignUpOrLoginActivity activity;
    public final WelcomeFragment.WelcomeListener.WelcomeOption choice;

    public SignUpChoiceListener(SignUpOrLoginActivity activity, WelcomeFragment.WelcomeListener.WelcomeOption choice) {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String username;
        String email;
        String password;
        SignUpOrLoginActivity activity;
        switch (choice) {
            case _anonymous_: {
                activity = this.activity;
                int request = SignUpOrLoginActivity.NO_REQUEST;
                Objects.requireNonNull(activity);

                // When no network is available the click stops here, before any loading dialog is
                // shown.
                if (!ConnectivityUtils.isNetworkAvailable(activity, true)) {
                    return;
                }
                username = UUID.randomUUID().toString();
                email = app.core.AccountManager.makeAnonymousEmail(username);
                // A second, independent UUID, so the password is unrelated to the username.
                password = UUID.randomUUID().toString();
                activity.showLoadingDialog();
                AnonymousLoginCallback callback = new AnonymousLoginCallback(activity);
                activity.getNotificationService().register("User", username, email, null, password, false, callback);
                return;
            }
            case _device: {
                activity = this.activity;
                int request = SignUpOrLoginActivity.NO_REQUEST;
                Objects.requireNonNull(activity);

                if (!ConnectivityUtils.isNetworkAvailable(activity, true)) {
                    return;
                }
                username = Engine.DeviceId(activity);
                // The year is read in UTC, so the derived password is the same in every time zone;
                // it changes when the UTC year changes.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                email = Config.getApiKey(activity.getApplicationContext());
                // Builds "+" + API key + device id + year + "^". Only its hash is sent, as the
                // password; this string itself is not passed to login.
                email = new StringBuilder("+").append(email).append(username).append(calendar.get(Calendar.YEAR)).append("^").toString();
                password = ConnectivityUtils.hash(email);
                activity.showLoadingDialog();
                AccountManager accountManager = activity.getNotificationService();
                SignUpLoginCallback callback = new SignUpLoginCallback(activity, username, password);
                accountManager.engine.login(username, password, new LoginResultHandler(accountManager, false, username, callback));
                return;
            }
            // Any other option closes the dialog without doing anything.
            default:
                return;
        }
    }
}
