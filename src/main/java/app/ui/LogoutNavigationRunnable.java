/*
 * Completes logout from the settings screen: it dismisses the loading dialog, clears the session,
 * returns to the launcher and finishes the settings activity.
 */
package app.ui;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SettingsActivity;

public final class LogoutNavigationRunnable implements Runnable {
    public final SettingsActivity activity;

    public LogoutNavigationRunnable(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.dismissLoadingDialog();
        this.activity.getBWApplication().clearSession(false, null);
        final Intent intent = new Intent(this.activity, LauncherActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing launcher instance on the stack and removes
        // the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        this.activity.finish();
    }
}
