/*
 * Reports a failed password reset. It dismisses the login fragment's dialog, then shows a message
 * dialog titled with the password reset string.
 */
package app.ui2;

import android.app.Activity;

import app.core.Dialogs;
import com.aware360.iDriveAware.R;

public final class PasswordResetRunnable2 implements Runnable {
    public final PasswordResetCallback callback;
    public final Activity activity;
    public final String message;

    public PasswordResetRunnable2(final PasswordResetCallback callback, final Activity activity, final String message) {
        this.callback = callback;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        callback.owner.dismissDialog();
        // The stored message is appended directly after the failure text with no separator, and no
        // listener is passed.
        Dialogs.showMessageDialog(this.activity, callback.owner.getResources().getString(R.string.password_reset), callback.owner.getResources().getString(R.string.failed_to_send_pswd_reset_req) + this.message, null);
    }
}
