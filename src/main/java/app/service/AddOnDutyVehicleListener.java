/*
 * Reacts to the outcome of adding an on-duty vehicle. On success it stores the vehicle through the
 * loader's data source and then tells the optional callback; on failure it logs and reports a
 * combined error code.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public final class AddOnDutyVehicleListener implements CompletionListener {
    public final VehicleMakesLoader service;
    public final BWVehicle vehicle;
    public final VehicleMakesLoader.VehicleErrorCallback callback;

    public AddOnDutyVehicleListener(final VehicleMakesLoader service, final BWVehicle vehicle, final VehicleMakesLoader.VehicleErrorCallback callback) {
        this.service = service;
        this.vehicle = vehicle;
        this.callback = callback;
    }

    @Override
    public final void OnSuccess() {
        Diag.d("VehicleService", "addOnDutyVehicle OK");
        service.dataSource.saveVehicle(vehicle);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public final void OnFail(final int reason, final String description) {
        Diag.e("VehicleService", "addOnDutyVehicle KO");
        if (this.callback != null) {
            // Builds the code from a fixed 7 and the failure reason, so reason 3 yields "7-3"; the
            // description is not passed on.
            this.callback.onError(7 + "-" + reason);
        }
    }
}
