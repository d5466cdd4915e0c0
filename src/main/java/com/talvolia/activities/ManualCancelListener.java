/*
 * When the user declines the manual-mode confirmation, sets the manual switch back to its value
 * before the tap, unless buildMenu never created that switch row.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

public final class ManualCancelListener implements DialogInterface.OnClickListener
{
    public final ManualToggleRunnable parent;

    public ManualCancelListener(ManualToggleRunnable p)
    {
        this.parent = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (parent.owner.manualDriveSwitch != null)
        {
            parent.owner.manualDriveSwitch.setToggled(!parent.enabled);
        }
    }
}
