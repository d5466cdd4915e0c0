/*
 * Turns a Drive into a stored BWTrip. A dummy trip is saved and reported at once, skipping every
 * later step. For any other trip, the task reads the previously stored version and, when the drive
 * state is 0, picks a duty category. It then attaches the known organizations and saves the trip.
 * If the number of map points changed, it evicts the trip's cached small map image from disk. An
 * analysed-and-succeeded drive also runs DummyTripDeleter in a write transaction. The callback, if
 * present, always receives the saved trip last.
 */
package app.service;

import app.image.ImageCache;
import app.core.Executors;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;

import java.io.IOException;
import java.util.UUID;

public final class TripUpdateTask implements Executors.Task {
    public final TripService service;

    public final Drive drive;
    public final TripService.TripCallback callback;

    public TripUpdateTask(TripService service, Drive drive, TripService.TripCallback callback) {
        this.service = service;
        this.drive = drive;
        this.callback = callback;
    }

    @Override
    public void run() {
        final UUID tripId = drive.Id();

        Diag.i("TripService", "genOrUpdateBWTrip... " + tripId);
        final long stTime = drive.StartTime();
        final long enTime = drive.EndTime();

        final BWTrip trip = new BWTrip(drive);
        if (trip.getIsDummy()) {
            Diag.i("TripService", "Dummy Trip saved in DB ");
            service.database.saveTrip(trip);
            if (callback != null) {
                callback.onTrip(trip);
            }
            return;
        }

        // The stored version is read before saveTrip overwrites it. Its category and map point
        // count are the baseline for what follows.
        final BWTrip prevTrip = service.database.getTrip(tripId);

        if (drive.State() == 0) {

            final boolean nightModeActive = service.scheduleService.isOnDutyDuring(stTime, enTime);

            String catgryID = null;
            if (prevTrip != null) {

                // A stored OFFDUTY category is upgraded to ONDUTY when the schedule shows on-duty
                // time overlapping the drive. Any other stored category is kept unchanged. For
                // example, stored OFFDUTY with nightModeActive true gives ONDUTY, while stored
                // ONDUTY with nightModeActive false stays ONDUTY.
                if (prevTrip.getTripCategoryId().equals("OFFDUTY") && nightModeActive) {
                    catgryID = "ONDUTY";
                } else {
                    catgryID = prevTrip.getTripCategoryId();
                }
            }
            // With no previous trip, the category comes from the schedule alone: ONDUTY if on duty
            // between stTime and enTime, otherwise OFFDUTY.
            if (catgryID == null) {
                catgryID = nightModeActive ? "ONDUTY" : "OFFDUTY";
            }
            trip.setTripCategoryId(catgryID);

        }



        // Organization ids with no database record are skipped, so the trip holds only
        // organizations that exist locally.
        for (final Integer organizationId : trip.getOrganizationIds()) {
            final BWOrganization organization = service.database.getOrganization(organizationId);
            if (organization != null) {
                trip.addOrganization(organization);
            }
        }

        service.database.saveTrip(trip);

        if (prevTrip != null) {
            // Only a change in point count triggers eviction. A trip whose points moved but kept
            // the same count keeps its cached image.
            if (prevTrip.getMapPoints().size() != trip.getMapPoints().size()) {
                // the cached small map image no longer matches the trip's points
                ImageCache cache = ImageCache.getInstance(service.context);
                String key = trip.smallMapImageCacheKey();
                // A null key means there is no cache entry to remove.
                if (key != null) {
                    synchronized (cache.diskCacheLock) {
                        // The disk cache field may be null, so it is checked while holding the
                        // same lock other cache code uses for it.
                        if (cache.diskCache != null) {
                            String diskKey = ImageCache.hashKeyForDisk(key);
                            try {
                                cache.diskCache.remove(diskKey);
                            } catch (IOException e) {
                                // A failed removal is logged, not thrown, so the trip is still
                                // saved and the callback still runs.
                                Diag.ThrowableString("removeBitmapFromCache - ", e);
                            }
                        }
                    }
                }
            }
        }


        // analysed and analysis succeeded
        if (drive.State() == 2 &&
                drive.AnalysisState() == 1) {
            Diag.i("TripService", "genOrUpdateBWTrip ANALYSED && ANALYSIS_SUCCEEDED" + tripId);
            service.database.writeTransaction(new DummyTripDeleter());
        }
        if (callback != null) {
            callback.onTrip(trip);
        }
    }
}
