/*
 * Click handler that opens the trip details screen for the trip shown in one card. The trip id is
 * passed as a string extra, and the new screen slides in from the right.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.TripDetailsActivity;

public final class TripDetailsClickListener implements View.OnClickListener {
    public final TripCardAdapter host;
    public final TripCardAdapter.TripViewHolder item;

    public TripDetailsClickListener(TripCardAdapter tripCardAdapter, TripCardAdapter.TripViewHolder tripViewHolder) {
        this.host = tripCardAdapter;
        this.item = tripViewHolder;
    }

    @Override
    public final void onClick(android.view.View view) {
        Intent intent = new Intent(this.host.activity, TripDetailsActivity.class);
        // The id is sent as text under KEY_TRIP_ID, so the receiving screen has to read a string
        // extra.
        intent.putExtra("KEY_TRIP_ID", this.item.trip.getId().toString());
        this.host.activity.startActivity(intent);
        // Must follow startActivity, because the slide animation applies only to the transition
        // just requested.
        this.host.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
