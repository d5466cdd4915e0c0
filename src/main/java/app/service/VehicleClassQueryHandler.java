/*
 * Query handler for vehicle classes. A result list goes to VehicleClassCallback through
 * Executors.execute, so saving runs outside this callback. A failure is logged and reported as
 * "5-" followed by the error code, for example "5-500"; with no callback it is only logged.
 */
package app.service;

import app.core.Executors;
import app.ui.LogHelper;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class VehicleClassQueryHandler implements QueryHandler {
    public final VehicleMakesLoader loader;
    public final VehicleMakesLoader.VehicleErrorCallback callback;

    @Override
    public final void Result(Object obj) {
        Executors.execute(new VehicleClassCallback(this, (ArrayList) obj));
    }

    @Override
    public final void OnFail(int i, String str) {
        LogHelper.log("QueryVehicleClasses KO:", str, "VehicleService");
        if (this.callback != null) {
            this.callback.onError(String.valueOf(5) + "-" + String.valueOf(i));
        }
    }

    public VehicleClassQueryHandler(VehicleMakesLoader vehicleMakesLoader, VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback) {
        this.loader = vehicleMakesLoader;
        this.callback = vehicleErrorCallback;
    }
}
