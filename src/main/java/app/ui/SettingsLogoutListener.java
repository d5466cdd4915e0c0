/*
 * Handles the result of the sync that runs before logout. Success goes straight to
 * LogoutNavigationRunnable. Failure shows LogoutWarningRunnable, from which the user can still
 * choose to log out. Both runnables run only through the settings activity's runIfActive.
 */
package app.ui;

import com.talvolia.activities.SettingsActivity;

import app.service.SyncUpManager;

public final class SettingsLogoutListener
        implements SyncUpManager.SyncUpCallback {
    public final SettingsActivity activity;

    public SettingsLogoutListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.runIfActive(new LogoutNavigationRunnable(this.activity));
    }

    @Override
    public void onFail() {
        this.activity.runIfActive(new LogoutWarningRunnable(this));
    }
}
