package androidx.emoji2.text;

import app.ui2.LoginFragment;

/**
 * The app's own deferred UI step that the shrinker placed in this package (not emoji2 code):
 * kind 4 follows the logout of a stored session that refused a login ("already logged in"), and
 * logs in again with what the login screen holds; its progress dialog is still up.
 */
public final class RetryLoginRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public RetryLoginRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 4) {
            throw new IllegalArgumentException("Unknown step " + kind);
        }
        LoginFragment fragment = (LoginFragment) target;
        if (fragment.isAdded()) {
            fragment.attemptLogin();
        }
    }
}
