/*
 * Runs after the monitor switch changes and maps its new value to a target monitor mode. enabled
 * chooses an automatic mode; otherwise Engine.IsSynchronized() chooses between unmonitored and
 * muted. AccountManager.shouldMonitor() then chooses the plain or FORCED variant. For example,
 * enabled with shouldMonitor true gives AUTOMATIC, and disabled with shouldMonitor false on a
 * synchronized engine gives UNMONITORED. Plain modes are applied at once. FORCED modes go through
 * a MonitorDialogTask on the UI thread, with a MonitorToggleCallback carrying the mode.
 */
package com.talvolia.activities;

import android.content.Context;

import com.talvolia.workers.MonitorDialogTask;
import com.talvolia.workers.MonitorModeWorker2;
import com.mivaren.context.Engine;

import app.core.AccountManager;
import app.core.DriveMonitor;

public final class MonitorToggleRunnable implements Runnable
{
    public final SettingsActivity owner;
    public final boolean enabled;

    public MonitorToggleRunnable(SettingsActivity owner, boolean enabled)
    {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        DriveMonitor.MonitorMode mode;

        // the target mode is picked before any dialog is shown
        if (AccountManager.getInstance(owner).shouldMonitor())
        {
            if (enabled)
            {
                mode = DriveMonitor.MonitorMode.AUTOMATIC;
            }
            else
            {
                if (Engine.IsSynchronized())
                {
                    mode = DriveMonitor.MonitorMode.UNMONITORED_FORCED;
                }
                else
                {
                    mode = DriveMonitor.MonitorMode.MUTED_FORCED;
                }
            }
        }
        else
        {
            if (enabled)
            {
                mode = DriveMonitor.MonitorMode.AUTOMATIC_FORCED;
            }
            else
            {
                if (Engine.IsSynchronized())
                {
                    mode = DriveMonitor.MonitorMode.UNMONITORED;
                }
                else
                {
                    mode = DriveMonitor.MonitorMode.MUTED;
                }
            }
        }

        // Only the three plain results take this branch. Any pending restart is cancelled before
        // the mode is applied, and the monitor label is rebuilt because it can include an
        // expiration time.
        if (mode == DriveMonitor.MonitorMode.AUTOMATIC ||
            mode == DriveMonitor.MonitorMode.UNMONITORED ||
            mode == DriveMonitor.MonitorMode.MUTED)
        {
            MonitorModeWorker2.cancelRestart(owner.getApplicationContext());
            SettingsActivity.applyMonitorMode(owner, mode);

            if (owner.monitorDriveSwitch != null)
            {
                owner.monitorDriveSwitch.setMainText(owner.monitorStatusText());
            }
        }
        else
        {
            SettingsActivity activity = owner;

            // The dialog receives the switch's value from before the tap, the opposite of enabled.
            boolean current = !enabled;

            MonitorToggleCallback callback = new MonitorToggleCallback(this, mode);

            if (activity != null)
            {
                Context appContext = activity.getApplicationContext();
                activity.runOnUiThread(new MonitorDialogTask(activity, appContext, current, callback));
            }
        }
    }
}
