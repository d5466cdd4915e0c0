package app.ui;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication.BWApplicationListener;
import com.mivaren.context.Diag;

import app.ui2.BaseFragment;
import app.ui2.LoginFragment;

/**
 * Tells the screen that asked for a logout how it went; the mode says which screen. (The build
 * this was recovered from had merged library internals of the transport and crash libraries into
 * this class; they were never reached through it and are left to the libraries.)
 */
public final class MultiTaskCallback implements BWApplicationListener {
    /**
     * mode picks which behaviour runs and fixes the type target must have. A mismatch fails with
     * ClassCastException at the cast.
     */
    public final int mode;
    public final Object target;

    public MultiTaskCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onLogoutResult(boolean success) {
        // Mode 0 expects a DeepLinkActivity as target. Every other mode expects a LoginFragment.
        switch (mode) {
            case 0: // DeepLinkActivity logout callback
                DeepLinkActivity activity = (DeepLinkActivity) target;
                Diag.d("DeepLinkActivity", "Deep Link: logged out -> " + (success ? "SUCCESS" : "ERROR"));
                if (success) {
                    activity.finishWithResult(true, "Logout success");
                } else {
                    activity.finishWithResult(false, "Logout failed");
                }
                break;
            default: // LoginFragment logout callback
                BaseFragment fragment = (LoginFragment) target;
                fragment.runOnUiThreadSafe(new androidx.emoji2.text.RetryLoginRunnable(fragment, 4));
                break;
        }
    }
}
