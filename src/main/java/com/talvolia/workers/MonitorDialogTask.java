/*
 * Asks the user, through a date-time picker preset one hour ahead, when drive monitoring should
 * switch on or off. A cancel, or a time no more than one minute ahead, sets the settings switch
 * back to the opposite of the toggle runnable's enabled flag. A later time is handed to
 * MonitorModeWorker2.scheduleRestart, and the chosen mode is then applied to the owning
 * SettingsActivity. Each branch except the null check casts the callback to MonitorToggleCallback,
 * so any other RestartCallback would throw ClassCastException.
 */
package com.talvolia.workers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.MonitorToggleCallback;
import com.talvolia.activities.MonitorToggleRunnable;
import com.talvolia.activities.SettingsActivity;

import java.util.Calendar;
import java.util.TimeZone;

import app.core.Dialogs;
import app.core.Dialogs2;
import app.ui2.ToggleRowFragment;

public final class MonitorDialogTask implements Runnable {
    public final FragmentActivity activity;
    public final Context context;
    public final MonitorModeWorker2.RestartCallback callback;
    /**
     * Chooses the picker title: the "when on" string if true, the "when off" string if false.
     */
    public final boolean monitorOn;

    public MonitorDialogTask(FragmentActivity activity, Context context, boolean monitorOn, MonitorModeWorker2.RestartCallback callback) {
        this.activity = activity;
        this.context = context;
        this.monitorOn = monitorOn;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Calendar calendar = Calendar.getInstance();
        // the picker starts one hour from now
        long ts = calendar.getTimeInMillis() + 3600000;
        Dialogs2.showDateTimePicker(this.activity, this.context.getString(this.monitorOn ? R.string.drive_monitoring_when_on : R.string.drive_monitoring_when_off), ts, TimeZone.getDefault(), new Dialogs2.DateTimeCallback() {
            @Override
            public void onDateTime(boolean cancel, long timestamp) {
                // With no callback, the choice is dropped: nothing is scheduled and the switch is
                // left as the user set it.
                if (MonitorDialogTask.this.callback == null) {
                    return;
                } else if (cancel) {
                    MonitorToggleRunnable toggleRunnable = ((MonitorToggleCallback) MonitorDialogTask.this.callback).parent;
                    ToggleRowFragment monitorDriveSwitch = toggleRunnable.owner.monitorDriveSwitch;
                    if (monitorDriveSwitch != null) {
                        // Sets the switch to the opposite of the runnable's enabled flag; skipped
                        // when the switch view is null.
                        monitorDriveSwitch.setToggled(!toggleRunnable.enabled);
                    }
                } else {
                    Calendar now = Calendar.getInstance();
                    long currentTimeMillis = now.getTimeInMillis();
                    long diff = timestamp - currentTimeMillis;

                    // Example: a pick 30 seconds ahead gives diff 30000, which is not above 60000,
                    // so the error dialog shows; past times give a negative diff and take the same
                    // branch.
                    if (diff > 60000) {
                        // Enqueues the restart job and stores timestamp as the expiration
                        // timestamp before the mode is applied.
                        MonitorModeWorker2.scheduleRestart(MonitorDialogTask.this.context, timestamp);
                        MonitorToggleCallback toggleCallback = (MonitorToggleCallback) MonitorDialogTask.this.callback;
                        SettingsActivity.applyMonitorMode(toggleCallback.parent.owner, toggleCallback.mode);
                        SettingsActivity settingsActivity = toggleCallback.parent.owner;
                        ToggleRowFragment monitorDriveSwitch = settingsActivity.monitorDriveSwitch;
                        if (monitorDriveSwitch != null) {
                            // Refreshes the row's text after applyMonitorMode, so the status
                            // string reflects the new mode.
                            monitorDriveSwitch.setMainText(settingsActivity.monitorStatusText());
                        }
                    } else {
                        // The dialog's click handler does the same switch reset as the cancel
                        // branch, so a rejected time leaves the toggle where the cancel path
                        // would.
                        Dialogs.showMessageDialog(MonitorDialogTask.this.activity, MonitorDialogTask.this.context.getString(R.string.error), MonitorDialogTask.this.context.getString(R.string.drive_monitoring_error_past_date), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                MonitorToggleRunnable toggleRunnable = ((MonitorToggleCallback) MonitorDialogTask.this.callback).parent;
                                ToggleRowFragment monitorDriveSwitch = toggleRunnable.owner.monitorDriveSwitch;
                                if (monitorDriveSwitch != null) {
                                    monitorDriveSwitch.setToggled(!toggleRunnable.enabled);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
