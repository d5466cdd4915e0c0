/*
 * Background task that turns fetched vehicle makes into their name strings, stores them in
 * preferences and then signals success.
 */
package app.service;

import app.core.Executors;
import app.settings.store.MivarenPrefs;
import com.mivaren.context.VehicleMake;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VehicleMakesTask implements Executors.Task {
    public final VehicleMakesQueryHandler handler;
    public final ArrayList makes;

    public VehicleMakesTask(VehicleMakesQueryHandler handler, ArrayList makes) {
        this.handler = handler;
        this.makes = makes;
    }

    @Override
    public final void run() {
        List<String> vehicleMakesStrings = new ArrayList();
        // The order of the names matches the order of the result list.
        Iterator iterator = this.makes.iterator();
        while (iterator.hasNext()) {
            vehicleMakesStrings.add(((VehicleMake) iterator.next()).Make());
        }
        ((MivarenPrefs) MivarenPrefs.getInstance(this.handler.loader.context)).putObject("keyVehicleMakes", vehicleMakesStrings);
        // Success is reported only after the write.
        if (this.handler.callback != null) {
            this.handler.callback.onSuccess();
        }
    }
}
