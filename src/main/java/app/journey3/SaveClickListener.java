/*
 * Handles the save button. When updateMapRoute's route data is present, it shows the fragment's
 * dialog and asks JourneyManager to create the journey from routeState, with jobId and the single
 * cache type. If no collectionId is known yet, the same arguments are wrapped in a
 * JourneyCreationCallback, and creation waits on a FleetManager geofence collection lookup. Either
 * path reports to SaveResultCallback.
 */
package app.journey3;

import android.content.Context;
import android.view.View;

import com.mivaren.context.FleetManager;

import app.journey.CollectionLookupHandler;
import app.journey.JourneyCreationCallback;
import app.journey.JourneyManager;
import app.journey3.AddJourneyFragment.RouteState;
import app.journeys.store.CacheType;

public final class SaveClickListener implements View.OnClickListener {
    public final AddJourneyFragment fragment;
    public final Context context;

    public SaveClickListener(AddJourneyFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Ignore calls to save without data to store.
        if (fragment.routeState.coordinates.isEmpty() || fragment.routeState.stepAddresses.isEmpty()) {
            return;
        }

        fragment.ensureDialog();

        JourneyManager journeyManager = JourneyManager.getInstance(context);
        Context fragmentContext = fragment.getContext();
        RouteState routeState = fragment.routeState;
        // A new callback per click carries this listener, so the result can reach the fragment.
        SaveResultCallback callback = new SaveResultCallback(this);

        // A known collectionId lets creation start at once without a lookup.
        if (journeyManager.collectionId != null) {
            journeyManager.createJourney(
                    fragmentContext,
                    fragment.jobId,
                    routeState.totalDistance,
                    routeState.totalTime,
                    routeState.stepAddresses,
                    routeState.coordinates,
                    CacheType.__single_cache__,
                    callback);
        } else {
            // Load the geofence collections first; the journey is created once they arrive.
            JourneyCreationCallback pendingCreation = new JourneyCreationCallback(
                    journeyManager,
                    fragmentContext,
                    fragment.jobId,
                    routeState.totalDistance,
                    routeState.totalTime,
                    routeState.stepAddresses,
                    routeState.coordinates,
                    CacheType.__single_cache__,
                    callback);
            FleetManager.GetGeoFenceCollections(1, 10, new CollectionLookupHandler(journeyManager, fragmentContext, pendingCreation));
        }
    }
}
