/*
 * Handles the vehicle query reply. The result list goes with the callback to a VehicleListTask run
 * on the Executors pool. A failure is logged and reported to the optional callback as "6-" plus
 * the server code, e.g. code 500 gives "6-500".
 */
package app.service;

import app.core.Executors;
import app.ui.LogHelper;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class VehicleQueryListener implements QueryHandler {
    public final VehicleMakesLoader fetcher;
    public final VehicleMakesLoader.VehicleErrorCallback callback;

    @Override
    public final void Result(Object result) {
        ArrayList vehicles = (ArrayList) result;
        VehicleMakesLoader.VehicleErrorCallback callback = this.callback;
        Executors.execute(new VehicleListTask(this, vehicles, callback));
    }

    @Override
    public final void OnFail(int code, String error) {
        LogHelper.log("QueryVehicles KO:", error, "VehicleService");
        if (this.callback != null) {
            this.callback.onError("6-" + code);
        }
    }

    public VehicleQueryListener(VehicleMakesLoader fetcher, VehicleMakesLoader.VehicleErrorCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

}
