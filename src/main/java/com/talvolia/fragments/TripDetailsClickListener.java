/*
 * Click handler that opens TripDetailsActivity for the trip behind a row's telematics event. It
 * shows a loading dialog, then asks ActivityManager.GetTelematicsEvent for the event through an
 * EventDriveQueryHandler wrapping the TripService and a listener. On the reply it dismisses the
 * dialog and either shows an error toast for a null event or starts the details screen with the
 * event's trip id and the clicked event id.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.TelematicsEvent;

import app.ui.BaseFragmentActivity;

import app.service.EventDriveQueryHandler;
import app.service.TripService;

public final class TripDetailsClickListener implements View.OnClickListener {

    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder item;

    public TripDetailsClickListener(JobListAdapter owner, JobListAdapter.JobViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        final BaseFragmentActivity a = owner.activityRef.get();
        if (a == null)
            return;

        final BWJob job = item.job;
        if (job == null)
            return;

        // Captured before the request so the later intent carries the id that was clicked, even if
        // the holder's job changes meanwhile.
        final long telematicsEventId = job.getTelematicsEventId();

        a.showLoadingDialog();

        // The TripService is taken from the activity's service container under key 16 and cast.
        TripService tripService = (TripService)a.getServiceContainer().getService(16);
        TripService.TelematicsListener listener = new TripService.TelematicsListener() {
            @Override
            public final void onTelematicsEvent(final TelematicsEvent event) {
                // The activity is fetched again from activityRef at reply time; if it is gone the
                // callback ends and nothing is dismissed or shown.
                final BaseFragmentActivity a = owner.activityRef.get();
                if(a == null)
                    return;

                // runIfActive gates the UI work on the activity's state, and inside the runnable
                // the activity is looked up once more before the dialog is dismissed.
                a.runIfActive(new Runnable() {
                    @Override
                    public final void run() {

                        final BaseFragmentActivity a = owner.activityRef.get();
                        if (a == null)
                            return;

                        a.dismissLoadingDialog();

                        if(event == null) {
                            Toast.makeText(a, a.getString(R.string.error), Toast.LENGTH_LONG).show();
                        } else {
                            final Intent i = new Intent(a, TripDetailsActivity.class);
                            i.putExtra("KEY_TRIP_ID", event.getTripId());
                            i.putExtra("KEY_EVENT_ID", telematicsEventId);
                            a.startActivity(i);
                            a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    }
                });
            }
        };
        ActivityManager.GetTelematicsEvent(telematicsEventId, new EventDriveQueryHandler(tripService, listener));
    }
}
