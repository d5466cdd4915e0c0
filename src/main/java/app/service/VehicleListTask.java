package app.service;

import app.core.Executors;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;
import com.mivaren.context.Vehicle;

import java.util.ArrayList;

/**
 * Stores the vehicles that QueryVehicles returned as the local vehicle list: the stored vehicles
 * are dropped first, then each returned one is saved as synced, so the table mirrors the server.
 * The callback is told once every vehicle has been written.
 */
public final class VehicleListTask implements Executors.Task {
    public final VehicleQueryListener listener;
    public final ArrayList vehicles;
    public final VehicleMakesLoader.VehicleErrorCallback callback;

    public VehicleListTask(VehicleQueryListener listener, ArrayList vehicles, VehicleMakesLoader.VehicleErrorCallback callback) {
        this.listener = listener;
        this.vehicles = vehicles;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DatabaseService database = this.listener.fetcher.dataSource;
        Diag.i("VehicleService", "QueryVehicles OK: " + this.vehicles.size() + " vehicles");
        database.writeTransaction(new ClearVehiclesTask());
        for (Vehicle vehicle : (ArrayList<Vehicle>) this.vehicles) {
            BWVehicle bwVehicle = new BWVehicle(vehicle.Id(), vehicle.Label(), vehicle.VehicleClassId(), vehicle.Active(), vehicle.Default(), 1);
            database.writeTransaction(new SaveVehicleTask(bwVehicle, 1));
        }
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }
}
