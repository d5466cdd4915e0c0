/*
 * Sets the trips toolbar header on the UI thread, showing the given title or the default trips
 * text when the title is empty; it does nothing without a toolbar.
 */
package app.ui;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.TripsActivity;

public final class TripsTitleUpdateTask implements Runnable {
    public final TripsActivity activity;
    public final String title;

    @Override
    public final void run() {
        if (this.activity.toolbar == null) return;
        String headerText;
        if (title.isEmpty()) headerText = this.activity.getResources().getString(R.string.trips);
        else headerText = title;
        this.activity.toolbar.setHeaderText(headerText);
    }

    public TripsTitleUpdateTask(TripsActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }
}
