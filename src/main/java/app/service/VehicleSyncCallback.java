/*
 * Completes the upload step for one vehicle during sync-up: the server outcome is logged under the
 * SyncUpService tag and, on success, the vehicle is saved to the local database. The step reports
 * onSuccess only when both the server call and the local save succeed; either failing reports
 * onFail. With a null listener, only the logging happens.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public final class VehicleSyncCallback
        implements CompletionListener {
    public final SyncUpManager service;
    public final BWVehicle vehicle;
    public final SyncUpManager.SyncStepCallback listener;

    public VehicleSyncCallback(SyncUpManager syncUpManager, BWVehicle bWVehicle, SyncUpManager.SyncStepCallback syncStepCallback) {
        this.service = syncUpManager;
        this.vehicle = bWVehicle;
        this.listener = syncStepCallback;
    }

    @Override
    public final void OnFail(int errorCode, String errorMessage) {
        Diag.d("SyncUpService", new StringBuilder().append("AddVehicle KO: ").append(this.vehicle.getId()).append(" -> ").append(errorMessage).toString());
        SyncUpManager.SyncStepCallback syncStepCallback = this.listener;
        if (syncStepCallback != null) {
            syncStepCallback.onFail();
        }
    }

    @Override
    public final void OnSuccess() {
        Diag.i("SyncUpService", new StringBuilder().append("AddVehicle OK: ").append(this.vehicle.getId()).toString());
        // The boolean from saveVehicle decides the outcome, so a vehicle the server accepted but
        // the database did not save still counts as a failed step.
        if (this.service.database.saveVehicle(
                this.vehicle)) {
            Diag.i("SyncUpService", new StringBuilder().append("saveOrUpdateSyncedTTVehicle OK: ").append(this.vehicle.getId()).toString());
            SyncUpManager.SyncStepCallback syncStepCallback = this.listener;
            if (syncStepCallback != null) {
                syncStepCallback.onSuccess();
            }
        } else {

            Diag.d("SyncUpService", new StringBuilder().append("saveOrUpdateSyncedTTVehicle KO: ").append(this.vehicle.getId()).toString());
            SyncUpManager.SyncStepCallback syncStepCallback = this.listener;
            if (syncStepCallback != null) {
                syncStepCallback.onFail();
            }
        }
    }
}
