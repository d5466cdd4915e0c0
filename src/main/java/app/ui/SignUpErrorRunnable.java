/*
 * Dismisses the sign-up/login loading dialog and shows the given message under the "something went
 * wrong" title.
 */
package app.ui;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.SignUpOrLoginActivity;

import app.core.Dialogs;

public final class SignUpErrorRunnable implements Runnable {
    public final SignUpOrLoginActivity activity;
    public final String message;

    public SignUpErrorRunnable(SignUpOrLoginActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The loading dialog is closed before the message dialog opens, so the two are never shown
        // together.
        activity.dismissLoadingDialog();
        Dialogs.showMessageDialog(
                activity,
                activity.getResources().getString(R.string.something_went_wrong),
                message, null);
    }
}
