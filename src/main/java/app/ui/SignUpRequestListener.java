/*
 * Routes the outcome of a registration call back to SignUpOrLoginActivity through its static
 * helpers.
 */
package app.ui;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.api.ApiError;
import app.service.AccountManager;

/*
  This class implements behavior when signup call completes
 */
public final class SignUpRequestListener implements AccountManager.RegisterListener {
    public final SignUpOrLoginActivity activity;

    public SignUpRequestListener(SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ApiError error) {
        // The whole ApiError string, not only its message, is posted for display.
        SignUpOrLoginActivity.postLoginMessage(activity, error.toString());
    }

    @Override
    public void onSuccess() {
        SignUpOrLoginActivity.postSignUp(activity);
    }
}
