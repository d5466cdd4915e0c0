/*
 * Keeps local trips in step with the telematics engine's drives. onActivityEvent deletes or
 * updates a trip for each engine event and tells every registered TripWatcher. syncTrips
 * reconciles the whole local list with the engine, and tagTrip changes a tag locally first, then
 * reverts it if the engine rejects it. The service also tracks how much of a distance allowance is
 * left and caches it for ten seconds. Most results come back on background threads through the
 * callback interfaces declared here.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Activity;
import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.TelematicsEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import broadcast.BroadcastHelper;
import app.core.DistanceUnit;
import app.core.Executors;
import app.core.SoundTask;
import app.ui.LogHelper;
import app.ui2.PopulatePagerRunnable;
import app.ui2.ScoreReportCallback;

public final class TripService implements JobStore {
    public Context context;
    public OrganizationService scheduleService;
    public DatabaseService database;
    /**
     * Values may be null; every loop over this map skips null watchers.
     */
    public HashMap<UUID, TripWatcher> listeners;
    /**
     * Remaining allowance in metres. Once this reaches 0, refreshRemainingDistance returns 0
     * without reloading until resetDistanceLimit restores the full value.
     */
    public double distanceLimit;
    public BroadcastHelper intentSender;
    /**
     * Time of the last completed distance load; 0 makes the next refresh reload.
     */
    public long lastRefreshMillis = 0;

    /**
     * A trip card's observer; the score comes to it through DriveScoreLoader. No code here sends it
     * a telematics event, so an observer that doesn't listen for one needn't implement it.
     */
    public interface ActivityObserver {
        default void onTelematics(TelematicsEvent telematicsEvent) {
        }
    }

    public interface TripObserver {
    }

    /** Told the telematics event that was looked up, or null when it or its drive is missing. */
    public interface TelematicsListener {
        void onTelematicsEvent(TelematicsEvent event);
    }

    public interface TripCallback {
        void onTrip(BWTrip bWTrip);
    }

    public abstract static class TripWatcher {
        public UUID listenerId = UUID.randomUUID();

        public abstract void onActivityRemoved(UUID uuid);

        public abstract void onTripUpdated(BWTrip bWTrip);
    }

    public interface DistanceCallback {
    }

    public interface TripListCallback {
        void onTripsLoaded(ArrayList<BWTrip> arrayList);
    }

    public interface TripActionCallback {
        void onError(String error);

        void onSuccess();
    }

    /**
     * The drives query of syncTrips. It keeps the caller's callback, which TripCallbackAdapter
     * reads when the sample trips are saved.
     */
    public abstract static class TripActionRunner implements QueryHandler {
        public final TripActionCallback callback;

        public TripActionRunner(TripActionCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Full allowance in metres: 160773 under the imperial unit system, otherwise 149000. It reads
     * the static DistanceFormatter.unitSystem on each call.
     */
    public final double getDistanceLimit() {
        return DistanceFormatter.unitSystem == DistanceUnit.IMPERIAL ? 160773.0d : 149000.0d;
    }

    /**
     * synchronized, so events are handled one at a time. Schedules are refreshed first on every
     * event. Type 3 deletes the trip and tells the watchers; any other type updates a trip only
     * when the activity is a Drive, and other activity kinds stop after the schedule refresh.
     */
    public final synchronized void onActivityEvent(ActivityEvent activityEvent) {
        this.scheduleService.refreshSchedules(null, true);
        Activity activity = activityEvent.Activity();
        if (activityEvent.Type() == 3) {
            UUID Id = activity.Id();
            Diag.d("TripService", "onActivityEvent ACTIVITY_REMOVED:" + Id.toString());
            DatabaseService databaseService = this.database;
            databaseService.writeTransaction(new TripDeleteByDriveId(Id));
            Iterator<TripWatcher> it = this.listeners.values().iterator();
            while (it.hasNext()) {
                TripWatcher tripWatcher = it.next();
                if (tripWatcher != null) {
                    tripWatcher.onActivityRemoved(Id);
                }
            }
        } else if (activity instanceof Drive) {
            Drive drive = (Drive) activity;
            // Before watchers see an updated trip, it is marked as manually monitored if its id
            // matches one of the engine's active manual drives.
            TripCallback tripCallback = new TripCallback() {
                @Override
                public final void onTrip(BWTrip trip) {
                    if (TripService.this.listeners != null) {
                        UUID id = trip.getId();
                        ArrayList<Drive> activeManualDrives = ActivityManager.ActiveManualDrives();
                        if (activeManualDrives != null) {
                            Iterator<Drive> it = activeManualDrives.iterator();
                            while (it.hasNext()) {
                                if (id.equals(it.next().Id())) {
                                    trip.setManualMonitoring(true);
                                    break;
                                }
                            }
                        }
                        for (TripWatcher tripWatcher : TripService.this.listeners.values()) {
                            if (tripWatcher != null) {
                                tripWatcher.onTripUpdated(trip);
                            }
                        }
                    }
                }
            };
            // One update at a time, in the order the engine sent them: an older state of a trip
            // must not be saved and shown over a newer one.
            new SoundTask(new TripUpdateTask(this, drive, tripCallback)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Loads trips in the background, subtracts their summed distance from the full allowance and
     * floors the result at 0. On the metric system, trips of 50000 and 30000 m leave 149000 −
     * 80000 = 69000, and trips summing 150000 leave 0. The callback, if given, must be a
     * ScoreReportCallback, since it is cast to one; it receives the value through a post to its
     * host.
     */
    public final void refreshRemainingDistance(final DistanceCallback distanceCallback) {
        double d = this.distanceLimit;
        // the cached value is reused for ten seconds after a refresh
        if (d == 0.0d || System.currentTimeMillis() - this.lastRefreshMillis < 10000) {
            if (distanceCallback != null) {
                final double d2 = this.distanceLimit;
                ((ScoreReportCallback) distanceCallback).host.post(new PopulatePagerRunnable((ScoreReportCallback) distanceCallback, d2));
            }
            return;
        }
        TripListCallback tripListCallback = new TripListCallback() {
            @Override
            public void onTripsLoaded(ArrayList<BWTrip> arrayList) {
                Iterator<BWTrip> it = arrayList.iterator();
                double d = 0.0d;
                while (it.hasNext()) {
                    d += it.next().getDistanceMeters();
                }
                double distanceLimit = TripService.this.getDistanceLimit();
                TripService.this.distanceLimit = d >= distanceLimit ? 0.0d : distanceLimit - d;
                TripService.this.lastRefreshMillis = System.currentTimeMillis();
                if (distanceCallback != null) {
                    final double remaining = TripService.this.distanceLimit;
                    ((ScoreReportCallback) distanceCallback).host.post(new PopulatePagerRunnable((ScoreReportCallback) distanceCallback, remaining));
                }
            }
        };
        Executors.execute(new ManualDrivesMarkerTask(this, 200, tripListCallback));
    }

    /**
     * An id that isn't a UUID yields an empty list at once on the caller's thread. Otherwise a
     * background task returns a one-trip list, marked manual when an active manual drive has its
     * id, or an empty list when the trip isn't stored.
     */
    public final void getTripById(String tripId, TripListCallback listener) {
        final UUID uuid;
        try {
            uuid = UUID.fromString(tripId);
        } catch (Exception e) {
            Diag.d("TripService", "Invalid uuid: " + tripId);
            listener.onTripsLoaded(new ArrayList<BWTrip>());
            return;
        }
        Executors.execute(new Executors.Task() {
            @Override
            public void run2() {
                ArrayList<BWTrip> arrayList = new ArrayList<>();
                BWTrip trip = TripService.this.database.getTrip(uuid);
                if (trip != null) {
                    ArrayList<Drive> ActiveManualDrives = ActivityManager.ActiveManualDrives();
                    if (ActiveManualDrives != null) {
                        Iterator<Drive> it = ActiveManualDrives.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (trip.getId().equals(it.next().Id())) {
                                trip.setManualMonitoring(true);
                                break;
                            }
                        }
                    }
                    arrayList.add(trip);
                }
                listener.onTripsLoaded(arrayList);
            }
        });
    }

    /**
     * Restores the full allowance and clears the refresh time, so the next
     * refreshRemainingDistance reloads trips.
     */
    public final void resetDistanceLimit() {
        this.distanceLimit = getDistanceLimit();
        this.lastRefreshMillis = 0;
    }

    /**
     * The tag is saved and broadcast right away, then sent to the engine; if the engine fails, the
     * old tag is saved and broadcast again before onError. A null tripId, a non-UUID id or an
     * unknown trip calls onError without changing anything, so the callback must be non-null on
     * those paths, where it is called without a check.
     */
    public final void tagTrip(String tripId, String tagId, TripActionCallback callback) {
        if (tripId != null) {
            UUID uuid;
            try {
                uuid = UUID.fromString(tripId);
            } catch (Exception ex) {
                String message = "Invalid uuid: " + tripId + ", " + ex.toString();
                Diag.d("TripService", message);
                callback.onError(message);
                return;
            }
            BWTrip trip = this.database.getTrip(uuid);
            if (trip == null) {
                callback.onError("");
                return;
            }
            // Kept so that a failed TagDrive can put the old tag back.
            String oldTag = trip.getTag();

            trip.setTag(tagId);
            this.database.saveTrip(trip);

            Intent intent = new Intent("com.talvolia.broadcast.TRIP_UPDATE");
            intent.putExtra("TRIP_UPDATE_ID", tripId);
            intentSender.send(intent);

            ActivityManager.TagDrive(uuid, tagId, new CompletionListener() {
                @Override
                public void OnSuccess() {
                    Diag.i("TripService", "TagDrive OK: " + tripId + " / " + tagId);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void OnFail(int code, String error) {
                    Diag.i("TripService", "TagDrive KO: " + tripId + " / " + tagId);

                    trip.setTag(oldTag);
                    database.saveTrip(trip);

                    Intent intent2 = new Intent("com.talvolia.broadcast.TRIP_UPDATE");
                    intent2.putExtra("TRIP_UPDATE_ID", tripId);
                    intentSender.send(intent2);

                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
            return;
        }
        callback.onError("");
    }

    /**
     * Asks the engine for drives from the epoch to now, deletes any local trip in that range whose
     * id matches none of them, then queues a TripUpdateTask for each drive. When TripExistsQuery
     * returns false and the engine returned no drives, sample trips are created and the callback
     * is handed on through TripCallbackAdapter; otherwise onSuccess is called at once.
     */
    public final void syncTrips(final TripActionCallback callback) {
        ActivityManager.GetDrives(new Date(0), new Date(), 30, new TripActionRunner(callback) {
            @Override
            public void Result(Object queryResult) {
                ArrayList arrayList = (ArrayList) queryResult;
                Diag.i("TripService", "GetDrives OK: " + arrayList.size() + " drives");
                DatabaseService db = database;
                long time = new Date(0).getTime();
                long time2 = new Date().getTime();
                List list = (List) db.readTransaction(new TripsInRangeQuery(db, time, time2));
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        BWTrip bWTrip = (BWTrip) it.next();
                        boolean z = true;
                        Iterator it2 = arrayList.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                // Each local trip is compared with every drive, so the check costs
                                // local × remote comparisons.
                                break;
                            } else if (bWTrip.getId().equals(((Drive) it2.next()).Id())) {
                                z = false;
                                break;
                            }
                        }
                        // local trips the SDK no longer knows are deleted
                        if (z) {
                            DatabaseService db2 = database;
                            UUID id = bWTrip.getId();
                            db2.writeTransaction(new TripDeleteByDriveId(id));
                        }
                    }
                }
                Iterator it3 = arrayList.iterator();
                while (it3.hasNext()) {
                    Executors.execute(new TripUpdateTask(TripService.this, (Drive) it3.next(), null));
                }
                boolean booleanValue = ((Boolean) database.readTransaction(new TripExistsQuery())).booleanValue();
                if (!booleanValue && arrayList.size() <= 0) {
                    TripCallbackAdapter adapter = new TripCallbackAdapter(this);
                    Diag.d("TripService", "addSampleTrips");
                    Executors.execute(new DummyTripCreator(TripService.this, adapter));
                } else if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void OnFail(int error, String message) {
                LogHelper.log("getMeTrips KO:", message, "TripService");
                TripActionCallback tripActionCallback = callback;
                if (tripActionCallback != null) {
                    // The error string is "9-" followed by the engine's code; code 401, for
                    // example, gives "9-401".
                    tripActionCallback.onError(String.valueOf(9) + "-" + String.valueOf(error));
                }
            }
        });
    }
}
