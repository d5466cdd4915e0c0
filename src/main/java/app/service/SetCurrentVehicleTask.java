/*
 * Changes the active vehicle's class id and confirms the change with FleetManager. The active
 * vehicle is read, updated and saved locally before the remote call. A remote failure restores the
 * previous class id, saves again and reports the error message. A remote success saves through
 * saveVehicle and reports success.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import app.core.Executors;

public final class SetCurrentVehicleTask implements Executors.Task {
    public final VehicleMakesLoader.VehicleErrorCallback callback;
    public final VehicleMakesLoader owner;
    public final String vehicleId;

    public SetCurrentVehicleTask(VehicleMakesLoader vehicleService, VehicleMakesLoader.VehicleErrorCallback callback, String vehicleId) {
        this.owner = vehicleService;
        this.callback = callback;
        this.vehicleId = vehicleId;
    }

    @Override
    public final void run() {
        BWVehicle bWVehicle;

        bWVehicle = (BWVehicle) this.owner.dataSource.readTransaction(new ActiveVehicleLoader());
        // Without an active vehicle nothing is changed and no remote call is made.
        if (bWVehicle == null) {
            VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback = this.callback;
            if (vehicleErrorCallback != null) {
                vehicleErrorCallback.onError("No active vehicle");
            }
            return;
        }
        // Kept so the local change can be rolled back if the remote call fails.
        String previousClassId = bWVehicle.getVehicleClassId(); // class ID
        bWVehicle.setVehicleClassId(vehicleId);
        // The local write happens before the remote call, so until the listener fires the stored
        // vehicle already holds the new class id.
        this.owner.dataSource.writeTransaction(new SaveVehicleTask(bWVehicle, 0));
        Diag.d("VehicleService", "SetCurrVehicle... " + vehicleId);

        FleetManager.SetCurrVehicle(bWVehicle.vehicle(), new CompletionListener() {
            @Override
            public final void OnFail(int i, String str) {
                Diag.e("VehicleService",
                        new StringBuilder("SetCurrVehicle KO -").append(String.valueOf(i)).toString());
                // Rollback restores the old class id and writes it back with the same sync flag 0
                // used for the change.
                bWVehicle.setVehicleClassId(previousClassId);
                owner.dataSource.writeTransaction(new SaveVehicleTask(bWVehicle, 0));
                VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback = callback;
                if (vehicleErrorCallback != null) {
                    vehicleErrorCallback.onError(str);
                }

            }

            @Override
            public final void OnSuccess() {
                Diag.d("VehicleService",
                        new StringBuilder("SetCurrVehicle OK ").append(vehicleId).toString());
                // Success stores the vehicle again, through saveVehicle this time, before the
                // callback is told.
                owner.dataSource.saveVehicle(bWVehicle);
                VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback = callback;
                if (vehicleErrorCallback != null) {
                    vehicleErrorCallback.onSuccess();
                }
            }
        });
    }
}
