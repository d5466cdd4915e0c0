/*
 * Closes the dialog held by the owning callback's owner, then shows a password reset message whose
 * text is the request-sent string followed by the url.
 */
package app.ui2;

import android.app.Activity;

import com.aware360.iDriveAware.R;

import app.core.Dialogs;

public final class PasswordResetRunnable implements Runnable {

    // -------------------------------------------------------------------------
    // Stored fields
    // -------------------------------------------------------------------------

    public final PasswordResetCallback owner;
    public final Activity activity;
    public final String url;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public PasswordResetRunnable(PasswordResetCallback owner, Activity activity, String url) {
        this.owner = owner;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        // The owner's dialog is dismissed first so the message dialog is not shown on top of it;
        // both strings come from that same owner's resources.
        owner.owner.dismissDialog();
        Dialogs.showMessageDialog(activity,
                owner.owner.getResources().getString(R.string.password_reset),
                owner.owner.getResources().getString(R.string.password_reset_req_sent) + url, null);
    }
}
