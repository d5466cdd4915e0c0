/*
 * On confirmation, picks a monitor mode for the manual switch and passes it to
 * SettingsActivity.applyMonitorMode. The switch's new value chooses manual or automatic, and
 * AccountManager.shouldMonitor() chooses the plain or FORCED variant.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.core.AccountManager;
import app.core.DriveMonitor;

public final class ManualConfirmListener implements DialogInterface.OnClickListener
{
    public final ManualToggleRunnable parent;

    public ManualConfirmListener(ManualToggleRunnable p)
    {
        this.parent = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        DriveMonitor.MonitorMode mode;

        // For example, enabled with shouldMonitor true gives MANUAL, while disabled with
        // shouldMonitor false gives AUTOMATIC_FORCED.
        if (AccountManager.getInstance(parent.owner).shouldMonitor())
        {
            if (parent.enabled)
            {
                mode = DriveMonitor.MonitorMode.MANUAL;
            }
            else
            {
                mode = DriveMonitor.MonitorMode.AUTOMATIC;
            }
        }
        else
        {
            if (parent.enabled)
            {
                mode = DriveMonitor.MonitorMode.MANUAL_FORCED;
            }
            else
            {
                mode = DriveMonitor.MonitorMode.AUTOMATIC_FORCED;
            }
        }

        SettingsActivity.applyMonitorMode(parent.owner, mode);
    }
}
