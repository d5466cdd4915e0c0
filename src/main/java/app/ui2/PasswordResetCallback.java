/*
 * Takes the outcome of a password reset request and moves it onto the UI thread through the login
 * fragment. Success runs PasswordResetRunnable and failure runs PasswordResetRunnable2, each with
 * the stored activity and message.
 */
package app.ui2;

import android.app.Activity;

import app.api.ApiError;
import app.api.TaskCallback;

public final class PasswordResetCallback implements TaskCallback<Object> {
    public final LoginFragment owner;
    public final Activity activity;
    public final String message;

    public PasswordResetCallback(final LoginFragment owner, final Activity activity, final String message) {
        this.owner = owner;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onSuccess(Object object) {
        this.owner.runOnUiThreadSafe(new PasswordResetRunnable(this, this.activity, this.message));
    }

    @Override
    public final void onFailure(ApiError error) {
        // The ApiError itself is not passed on.
        this.owner.runOnUiThreadSafe(new PasswordResetRunnable2(this, this.activity, this.message));
    }
}
