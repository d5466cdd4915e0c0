/*
 * Background task that saves each received vehicle class in its own write transaction through the
 * loader's data source, then reports success once all are written. An empty list saves nothing but
 * still reports success.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleClass;
import app.core.Executors;
import com.mivaren.context.VehicleClass;

import java.util.ArrayList;

public final class VehicleClassCallback implements Executors.Task {
    public final VehicleClassQueryHandler handler;
    public final ArrayList val$list;

    @Override
    public final void run() {
        for (VehicleClass vehicleClass : (ArrayList<VehicleClass>) this.val$list) {
            this.handler.loader.dataSource.writeTransaction(new VehicleClassSaver(new BWVehicleClass(vehicleClass)));
        }
        if (this.handler.callback != null) {
            this.handler.callback.onSuccess();
        }
    }

    public VehicleClassCallback(VehicleClassQueryHandler vehicleClassQueryHandler, ArrayList arrayList) {
        this.handler = vehicleClassQueryHandler;
        this.val$list = arrayList;
    }
}
