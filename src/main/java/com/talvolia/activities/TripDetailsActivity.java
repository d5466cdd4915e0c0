/*
 * Shows the details of one trip under a header with a back button. The trip id, and an event id
 * when there is a valid one, are taken from the intent extras and passed to a TripsFragment. Back
 * closes the activity with reversed slide animations.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

import app.ui2.HeaderFragment;
import app.ui2.TripsFragment;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

public class TripDetailsActivity
        extends BaseFragmentActivity {

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        this.clearTopLayout();
        this.showHeaderFragment( HeaderFragment.newInstance( this.getResources().getString(R.string.trip_details), true, 0) );
        final Bundle arguments = this.getIntent().getExtras();
        // With no extras or no trip id, only the header is shown.
        if (null == arguments) {
            return;
        }
        final String tripId = arguments.getString("KEY_TRIP_ID");
        final long eventId = arguments.getLong("KEY_EVENT_ID", -1L);
        if (null == tripId) {
            return;
        }
        final Fragment fragment = new TripsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_TRIP_ID", tripId);
        // The event id is forwarded only when positive, so the default of -1 and a value of 0 are
        // both dropped.
        if (eventId > 0L) {
            bundle.putLong("KEY_EVENT_ID", eventId);
        }
        fragment.setArguments(bundle);
        this.showInMiddle(fragment);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onLayoutReady() {
        // The layout-ready callback closes the activity the same way Back does.
        onBackPressed();
    }

    @Override
    public final void onDataReady() {
    }
}
