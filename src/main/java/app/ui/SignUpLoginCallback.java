package app.ui;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.api.ApiError;
import app.service.AccountManager;

public final class SignUpLoginCallback implements AccountManager.AuthListener {
    public final SignUpOrLoginActivity activity;
    public final String email;
    public final String password;

    public SignUpLoginCallback(SignUpOrLoginActivity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onError(ApiError error) {
        // Only status 400 leads to registration, with the password the login used; every other
        // status is posted as a message with the error's text.
        switch (error.statusCode) {
            case 400:
                // On 400, register with the given email instead
                activity.getNotificationService().register(
                        null, null, null,
                        email, password, false,
                        new SignUpRequestListener(activity));
                break;

            default:
                SignUpOrLoginActivity.postLoginMessage(activity, error.toString());
        }
    }

    @Override
    public void onSuccess() {
        // A successful login ends the same way as a completed sign-up.
        SignUpOrLoginActivity.postSignUp(activity);
    }
}
