/*
 * Completes a monitor-mode change made from settings, and acts only while the settings screen is
 * active. On success it closes the wait dialog and then restarts through the launcher or sets the
 * two drive toggles to match the new mode. On failure it closes the dialog and shows a fixed error
 * message, ignoring the code and description.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SettingsActivity;
import com.mivaren.context.CompletionListener;

import app.core.DriveMonitor;
import app.core.Dialogs;
import app.ui2.ToggleRowFragment;

public final class SettingsCompletionListener implements CompletionListener {
    public final SettingsActivity activity;
    public final AlertDialog dialog;
    public final boolean resultFlag;
    public final DriveMonitor.MonitorMode options;

    @Override
    public final void OnSuccess() {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                SettingsCompletionListener.this.dialog.cancel();
                // With the restart flag set, the launcher starts without animation and settings
                // finishes, so the new mode takes effect from a fresh launch.
                if (SettingsCompletionListener.this.resultFlag) {
                    SettingsCompletionListener.this.activity.startActivity(new Intent(SettingsCompletionListener.this.activity, LauncherActivity.class));
                    SettingsCompletionListener.this.activity.overridePendingTransition(0, 0);
                    SettingsCompletionListener.this.activity.finish();
                } else {
                    // Each toggle is null-checked on its own, so a missing row does not stop the
                    // other from updating.
                    ToggleRowFragment toggleRow = SettingsCompletionListener.this.activity.monitorDriveSwitch;
                    if (toggleRow != null) {
                        // Both switches read the same mode: one shows whether it is monitored, and
                        // the other whether it is manual.
                        toggleRow.setToggled(DriveMonitor.isMonitored(SettingsCompletionListener.this.options));
                    }

                    toggleRow = SettingsCompletionListener.this.activity.manualDriveSwitch;
                    if (toggleRow != null) {
                        toggleRow.setToggled(DriveMonitor.isManualMode(SettingsCompletionListener.this.options));
                    }
                }

            }
        });
    }

    @Override
    public final void OnFail(int i, String description) {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                // The wait dialog is cancelled before the error dialog opens, so the two never
                // show together.
                SettingsCompletionListener.this.dialog.cancel();
                Context context = SettingsCompletionListener.this.activity;
                Dialogs.showMessageDialog(context, SettingsCompletionListener.this.activity.getResources().getString(R.string.error), SettingsCompletionListener.this.activity.getResources().getString(R.string.launch_error), null);
            }
        });
    }

    public SettingsCompletionListener(SettingsActivity debugActivity, AlertDialog waitDialog, boolean autoRestart, DriveMonitor.MonitorMode driveRecord) {
        this.activity = debugActivity;
        this.dialog = waitDialog;
        this.resultFlag = autoRestart;
        this.options = driveRecord;
    }
}
