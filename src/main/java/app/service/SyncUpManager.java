/*
 * Pushes locally unsynced vehicles and schedules to FleetManager one item at a time. runSyncUp
 * loads unsynced vehicles and passes them to addVehiclesFrom with a SyncVehiclesHandler. When
 * loading fails it goes straight to runSyncSchedule. Each stage ANDs its outcome into a shared
 * SyncCompletion, whose onComplete turns the final flag into onSuccess or onFail on the caller's
 * callback.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

public final class SyncUpManager implements JobStore {
    public DatabaseService database;

    public interface SyncUpCallback {
        void onSuccess();

        void onFail();

    }

    /**
     * Counts successes for one stage; onDone runs once after the last item, with total fixed at
     * the list size.
     */
    public abstract static class SyncProgress {
        public int total;
        public int succeeded;

        public SyncProgress(int tot) {
            this.total = tot;
        }

        public abstract void onDone();
    }

    public interface SyncStepCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Sequential chain: the next schedule is sent only when the listener reports on the current
     * one, and a failure still moves on to the next index.
     */
    public final void syncSchedulesFrom(final int i, final List<BWSchedule> schedules, final SyncProgress progress) {
        // An empty list reaches onDone at once with succeeded 0 equal to total 0, which counts as
        // success.
        if (i < schedules.size()) {
            final BWSchedule schedule = schedules.get(i);

            SyncStepCallback callback;
            callback = new SyncStepCallback() {
                @Override
                public final void onSuccess() {
                    if (progress != null) {
                        ++progress.succeeded;
                    }
                    syncSchedulesFrom(i + 1, schedules, progress);
                }

                @Override
                public final void onFail() {
                    syncSchedulesFrom(i + 1, schedules, progress);

                }
            };

            // The schedule's own result handling is in AddScheduleListener; callback only advances
            // the chain.
            FleetManager.SetSchedule(schedule.schedule(), new AddScheduleListener(this, schedule,
                    callback));
        } else if (progress != null) {
            progress.onDone();
        }
    }

    public final void addVehiclesFrom(final int i, final List<BWVehicle> vehicles,
                                      final SyncProgress progress) {
        // Same pattern as syncSchedulesFrom: one vehicle at a time, advancing on success or
        // failure.
        if (i < vehicles.size()) {
            final BWVehicle vehicle = vehicles.get(i);
            SyncStepCallback callback = new SyncStepCallback() {
                @Override
                public final void onSuccess() {
                    if (progress != null) {
                        ++progress.succeeded;
                    }
                    addVehiclesFrom(i + 1, vehicles, progress);
                }

                @Override
                public final void onFail() {
                    addVehiclesFrom(i + 1, vehicles, progress);
                }
            };

            FleetManager.AddVehicle(vehicle.vehicle(), new VehicleSyncCallback(this, vehicle,
                    callback));
        } else {
            if (progress != null) {
                progress.onDone();
            }
        }
    }

    /**
     * Reads schedules to push while holding the database read lock, loading each one's entries and
     * organizations, then sends them in sequence. A closed database or a read exception yields
     * null, which marks the sync failed.
     */
    public final void runSyncSchedule(final SyncCompletion completion) {

        DatabaseService databaseService = database;
        List<BWSchedule> schedules;

        ((ReadWriteLock) DatabaseService.dbLock).readLock().lock();
        try {
            if (DatabaseService.database.isOpen()) {
                schedules = DatabaseService.entryDao.querySchedules(DatabaseService.database, false, true);
                DatabaseService.loadScheduleEntries(databaseService, schedules);
                DatabaseService.loadScheduleOrganizations(databaseService, schedules);
            } else {
                schedules = null;
            }
        } catch (Exception e) {
            Diag.e("DatabaseService", "readDbTransaction failed", e);
            schedules = null;
        }
        ((ReadWriteLock) DatabaseService.dbLock).readLock().unlock();

        if (schedules == null) {
            // ANDing with false always clears success, whatever earlier stages reported.
            completion.success &= false;
            completion.onComplete();
        } else {
            int size = schedules.size();
            Diag.i("SyncUpService", "runSyncSchedule: " + size + " schedules to sync");
            SyncProgress progress = new SyncProgress(size) {
                @Override
                public final void onDone() {
                    Diag.i("SyncUpService",
                            new StringBuilder("runSyncSchedule: ").append(succeeded)
                                    .append(" schedules synced").toString());
                    if (completion != null) {
                        // Any failed schedule fails the whole sync: 2 successes out of 3 make 2 ==
                        // 3 false.
                        completion.success &= succeeded == total;
                        completion.onComplete();
                    }
                }
            };
            syncSchedulesFrom(0, schedules, progress);
        }
    }


    public final void runSyncUp(SyncUpCallback callback) {

        Diag.i("SyncUpService", "runSyncUp");

        SyncCompletion completion = new SyncCompletion() {
            @Override
            public final void onComplete() {
                // success holds the AND of every stage; a single false from vehicles or schedules
                // reports onFail.
                if (success) {
                    Diag.i("SyncUpService", "runSyncUp OK");
                    SyncUpCallback syncUpCallback = callback;
                    if (syncUpCallback != null) {
                        syncUpCallback.onSuccess();
                    }
                    return;
                }
                Diag.i("SyncUpService", "runSyncUp KO");
                SyncUpCallback syncUpCallback2 = callback;
                if (syncUpCallback2 != null) {
                    syncUpCallback2.onFail();
                    return;
                }


            }
        };
        // A null result from the vehicle read counts as failure, but schedules are still synced
        // afterwards.
        ArrayList<BWVehicle> bWVehicles = (ArrayList<BWVehicle>) database.readTransaction(new UnsyncedVehicleLoader());
        if (bWVehicles == null) {
            completion.success = completion.success & false;
            runSyncSchedule(completion);
        } else {
            int n = bWVehicles.size();
            Diag.i("SyncUpService", "runSyncVehicles: " + n + " vehicles to sync");

            SyncVehiclesHandler syncVehiclesHandler = new SyncVehiclesHandler(this, n,
                    completion);
            addVehiclesFrom(0, bWVehicles, syncVehiclesHandler);
        }
    }

    /**
     * Shared result for one sync-up run: success starts true and each stage can only clear it.
     */
    public abstract static class SyncCompletion {
        public boolean success = true;

        public abstract void onComplete();
    }
}
