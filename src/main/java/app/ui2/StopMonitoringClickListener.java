/*
 * Click handler for a trip card's stop button. Through the activity's runIfActive it shows a
 * yes/no confirmation dialog. Yes stops the manual trip by its id, marks the trip as not manually
 * monitored and hides the stop button. No uses NoOpDialogListener, so nothing changes.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;

import app.core.Dialogs;

import com.aware360.iDriveAware.R;
import com.mivaren.context.ActivityManager;

public final class StopMonitoringClickListener implements View.OnClickListener {
    public final TripCardAdapter.TripViewHolder item;
    public final TripCardAdapter holder;
    public final Button stopButton;

    public StopMonitoringClickListener(TripCardAdapter holder, TripCardAdapter.TripViewHolder item, Button stopButton) {
        this.item = item;
        this.holder = holder;
        this.stopButton = stopButton;
    }

    @Override
    public void onClick(View v) {
        holder.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                android.content.Context activityCtx = holder.activity;
                Dialogs.showYesNoDialog(activityCtx,
                        activityCtx.getResources().getString(R.string.please_confirm),
                        holder.activity.getResources().getString(R.string.do_you_want_to_stop_monitoring),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // All three steps run right after Yes, without waiting for any
                                // result. The card therefore shows monitoring as stopped as soon
                                // as the user confirms.
                                ActivityManager.StopManualTrip(item.trip.getId());
                                item.trip.setManualMonitoring(false);
                                stopButton.setVisibility(View.GONE);
                            }
                        },
                        new NoOpDialogListener()
                );
            }
        });
    }
}
