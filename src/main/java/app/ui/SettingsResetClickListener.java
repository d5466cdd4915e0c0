/*
 * Handles the reset dialog's confirm button by showing a loading dialog and starting a sync-up.
 * SettingsLogoutListener handles the end of that sync-up.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.activities.SettingsActivity;

import app.service.ServiceFactory;
import app.service.SyncUpManager;

public final class SettingsResetClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity settingsActivity = this.activity;
        settingsActivity.showLoadingDialog();
        ServiceFactory services = this.activity.getServiceContainer();
        // Without a service container no sync starts, yet the loading dialog opened above stays
        // up.
        if (services != null) {
            Object service = services.getService(19);
            // Service 19 is cast to SyncUpManager.
            SyncUpManager syncUpManager = (SyncUpManager)service;
            syncUpManager.runSyncUp(new SettingsLogoutListener(this.activity));
        }

    }

    public SettingsResetClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
