/*
 * Runs after the manual switch changes and either refuses the change or asks the user to confirm
 * it. It refuses unless the current mode counts as monitored: the switch is set back to !enabled
 * and a message asks the user to start monitoring first. Otherwise it shows a yes/no dialog. The
 * yes button gets ManualConfirmListener and the no button gets ManualCancelListener, and both read
 * owner and enabled from this object to apply or undo the change.
 */
package com.talvolia.activities;

import android.content.Context;

import com.aware360.iDriveAware.R;

import app.core.Dialogs;
import app.core.DriveMonitor;


public final class ManualToggleRunnable implements Runnable
{
    public final SettingsActivity owner;
    public final boolean enabled;

    public ManualToggleRunnable(SettingsActivity owner, boolean enabled)
    {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        Context appContext = owner.getApplicationContext();

        DriveMonitor.MonitorMode mode = DriveMonitor.currentMode(appContext);

        // The refusal returns before any dialog, so neither listener is created on this path.
        if (!DriveMonitor.isMonitored(mode))
        {
            if (owner.manualDriveSwitch != null)
            {
                owner.manualDriveSwitch.setToggled(!enabled);
            }
            Dialogs.showMessageDialog(owner, "", owner.getResources().getString(R.string.drive_monitoring_start_monitoring_first), null);
            return;
        }

        String title = owner.getResources().getString(R.string.please_confirm);

        String message;
        // The message names the target mode, and switching to manual appends a warning paragraph
        // after a blank line.
        message = owner.getResources().getString(R.string.do_you_want_switch_monitoring,
                                                 owner.getResources().getString((enabled) ? R.string.manual : R.string.automatic));
        if (enabled)
        {
            message = new StringBuilder(message).append("\n\n").append(owner.getResources().getString(R.string.no_drive_detected_until_started_by_you)).toString();
        }

        Dialogs.showYesNoDialog(owner,
                                title,
                                message,
                                new ManualConfirmListener(this),
                                new ManualCancelListener(this));
    }
}
