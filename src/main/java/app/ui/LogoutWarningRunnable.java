/*
 * Runs when the sync before logout fails. It hides the loading dialog and warns the user with a
 * two-button dialog: the logout button still logs out through LogoutNavigationRunnable, and the
 * cancel button does nothing.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.aware360.iDriveAware.R;

import app.core.Dialogs;

public final class LogoutWarningRunnable implements Runnable {
    public final SettingsLogoutListener settingsListener;

    public LogoutWarningRunnable(final SettingsLogoutListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    @Override
    public void run() {
        this.settingsListener.activity.dismissLoadingDialog();
        final Resources resources = this.settingsListener.activity.getResources();
        final String message;
        message = resources.getString(R.string.log_out_message);
        Dialogs.showTwoButtonDialog(this.settingsListener.activity, resources.getString(R.string.warning),
                message,
                this.settingsListener.activity.getResources().getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The logout goes through runIfActive, the same gate
                        // SettingsLogoutListener uses for its runnables, instead of navigating
                        // directly from the dialog callback.
                        LogoutWarningRunnable.this.settingsListener.activity.runIfActive(new LogoutNavigationRunnable(LogoutWarningRunnable.this.settingsListener.activity));
                    }
                },
                this.settingsListener.activity.getResources().getString(R.string.cancel), new CancelClickListener());

    }
}
