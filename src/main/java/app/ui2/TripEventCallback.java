/*
 * Receives the result of looking up a telematics event and acts on it on the UI thread. It closes
 * the loading dialog. It then shows an error toast when no event came back, or opens the trip
 * details screen at that event otherwise.
 */
package app.ui2;

import android.content.Intent;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.TelematicsEvent;

import androidx.fragment.app.FragmentActivity;
import app.service.TripService;
import app.ui.BaseFragmentActivity;

public final class TripEventCallback implements TripService.TelematicsListener {

    public final JobInfoFragment fragment;
    public final long eventId;

    @Override
    public final void onTelematicsEvent(final TelematicsEvent telematicsEvent) {
        fragment.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity fragmentActivity = fragment.getActivity();
                // A detached fragment has no activity, and the loading dialog is then left as it
                // is.
                if(fragmentActivity == null) return;
                ((BaseFragmentActivity) fragmentActivity).dismissLoadingDialog();
                if(telematicsEvent == null) {
                    // A null event is the lookup failing.
                    Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.error), Toast.LENGTH_LONG).show();
                } else {
                    final Intent intent = new Intent(fragmentActivity, TripDetailsActivity.class);
                    // The trip id comes from the event itself, while the event id is the one this
                    // callback was built with.
                    intent.putExtra("KEY_TRIP_ID", telematicsEvent.getTripId());
                    intent.putExtra("KEY_EVENT_ID", eventId);
                    fragmentActivity.startActivity(intent);
                    fragmentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        });
    }

    public TripEventCallback(JobInfoFragment fragment, long eventId) {
        this.fragment = fragment;
        this.eventId = eventId;
    }
}
