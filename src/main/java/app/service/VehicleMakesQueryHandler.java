/*
 * Receives the vehicle makes query result and passes it to a background task, or logs a failure
 * and reports it.
 */
package app.service;

import app.core.Executors;
import app.ui.LogHelper;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class VehicleMakesQueryHandler implements QueryHandler {
    public final VehicleMakesLoader loader;
    public final VehicleMakesLoader.VehicleErrorCallback callback;

    public VehicleMakesQueryHandler(VehicleMakesLoader loader, VehicleMakesLoader.VehicleErrorCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void Result(Object result) {
        // The result is expected to be an ArrayList of VehicleMake, and it is processed off the
        // calling thread.
        Executors.execute(new VehicleMakesTask(this, (ArrayList) result));
    }

    @Override
    public final void OnFail(int errorCode, String reason) {
        LogHelper.log("GetVehicleMakes KO:", reason, "VehicleService");
        if (this.callback != null) {
            // The message is built as text: errorCode 5 gives "18-5".
            this.callback.onError(18 + "-" + errorCode);
        }
    }
}
