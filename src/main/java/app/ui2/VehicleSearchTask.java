/*
 * A debounced vehicle search posted by AddVehicleFragment.searchVehicles. It does nothing if the
 * fragment is gone. Otherwise it frees the fragment's pending-search slot and calls
 * FleetManager.SearchVehicleIdentity with the query, the fragment's organization, the arguments 1
 * and 100, and a VehicleIdentityHandler2.
 */
package app.ui2;

import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.service.VehicleIdentityHandler2;

public final class VehicleSearchTask implements Runnable {

    public final WeakReference<AddVehicleFragment> reference;
    public final String query;

    public VehicleSearchTask(WeakReference<AddVehicleFragment> reference, String query) {
        this.reference = reference;
        this.query = query;
    }

    @Override
    public void run() {
        AddVehicleFragment f = reference.get();
        if (f == null) return;
        // Clearing the slot means the next searchVehicles call has no finished task left to
        // remove.
        f.searchRunnable = null;
        String vin = query;
        int orgId = f.orgId;
        ArrayList<Integer> orgIds = new ArrayList<>();
        orgIds.add(Integer.valueOf(orgId));
        // The result handler reaches the fragment only through VehicleMakesRequest's weak
        // reference, so a late answer does not keep the fragment alive.
        FleetManager.SearchVehicleIdentity(vin, orgIds, 1, 100,
                new VehicleIdentityHandler2(new AddVehicleFragment.VehicleMakesRequest.Listener(new AddVehicleFragment.VehicleMakesRequest(f)), orgId));
    }

}
