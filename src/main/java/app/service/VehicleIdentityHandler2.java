/*
 * Receives a page of vehicle identities from FleetManager and pushes it into the
 * AddVehicleFragment that asked for it, through that fragment's runOnUiThreadSafe. Each
 * IdentityVehicle is wrapped in a BWVehicleIdentity tagged with organizationId, while a failure
 * posts a runnable that clears the list instead. Nothing is posted when holder is null or the
 * fragment reference yields null.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

import app.ui2.AddVehicleFragment;
import app.ui2.ClearListRunnable;
import app.ui2.UpdateListRunnable;

public final class VehicleIdentityHandler2
        implements PaginatedQueryHandler {
    /**
     * Only an AddVehicleFragment.VehicleMakesRequest.Listener fits here, because both callbacks
     * cast it to that type.
     */
    public final VehicleMakesLoader.VehicleMakesMarker holder;
    public final int organizationId;

    public VehicleIdentityHandler2(VehicleMakesLoader.VehicleMakesMarker vehicleMakesMarker, int n) {
        this.holder = vehicleMakesMarker;
        this.organizationId = n;
    }

    @Override
    public final void OnFail(int errorCode, String errorMessage) {
        if (this.holder != null) {
            AddVehicleFragment.VehicleMakesRequest.Listener listener = (AddVehicleFragment.VehicleMakesRequest.Listener) this.holder;
            AddVehicleFragment addVehicleFragment = (AddVehicleFragment) listener.outer.fragmentRef.get();
            if (addVehicleFragment != null) {
                addVehicleFragment.runOnUiThreadSafe(
                        new ClearListRunnable(listener)
                );

            }
        }
    }

    @Override
    public final void Result(int currentPage, int totalPageCount, int totalPages, Object result) {
        // Only the result object is used; the page numbers are ignored.
        ArrayList identityVehicles = (ArrayList) result;
        if (this.holder != null) {
            ArrayList<BWVehicleIdentity> vehiclesIdentity = new ArrayList<>();
            for (IdentityVehicle vehicle : (ArrayList<IdentityVehicle>) identityVehicles) {
                vehiclesIdentity.add(
                        new BWVehicleIdentity(

                                vehicle,
                                organizationId)
                );
            }
            AddVehicleFragment.VehicleMakesRequest.Listener listener = (AddVehicleFragment.VehicleMakesRequest.Listener) this.holder;
            AddVehicleFragment addVehicleFragment = (AddVehicleFragment) listener.outer.fragmentRef.get();
            if (addVehicleFragment != null) {
                addVehicleFragment.runOnUiThreadSafe(
                        new UpdateListRunnable(listener, vehiclesIdentity)
                );
            }
        }
    }
}
