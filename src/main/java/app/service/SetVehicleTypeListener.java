/*
 * Completion listener for a remote vehicle type change. On success it saves a BWVehicleType built
 * from the held name, code and id in preferences under keyVehicleType and then tells the optional
 * callback. On failure it reports an error code built from 19 and the remote code.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;

public final class SetVehicleTypeListener implements CompletionListener {

    public final VehicleMakesLoader.VehicleErrorCallback callback;

    public final VehicleMakesLoader owner;

    public final int typeId;

    public final String typeName;

    public final String typeCode;

    public SetVehicleTypeListener(VehicleMakesLoader vehicleService, String str, String str2, int i, VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback) {

        this.owner = vehicleService;
        this.typeName = str;
        this.typeCode = str2;
        this.typeId = i;
        this.callback = vehicleErrorCallback;
    }

    @Override
    public final void OnSuccess() {

        Diag.d("VehicleService", "setVehicleType OK");
        LongStore preferences = MivarenPrefs.getInstance(this.owner.context);
        // Arguments follow the constructor's order: the first string is the name, the second the
        // code, then the numeric id.
        BWVehicleType bWVehicleType = new BWVehicleType(this.typeName, this.typeCode, this.typeId);
        ((MivarenPrefs) preferences).putObject("keyVehicleType", bWVehicleType);
        VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback = this.callback;
        if (vehicleErrorCallback != null) {
            vehicleErrorCallback.onSuccess();
        }
    }

    @Override
    public final void OnFail(int i, String str) {

        Diag.e("VehicleService", "setVehicleType KO");
        VehicleMakesLoader.VehicleErrorCallback vehicleErrorCallback = this.callback;
        if (vehicleErrorCallback != null) {
            // The remote code is appended after 19-, so code 401 becomes 19-401; the remote
            // message is dropped.
            vehicleErrorCallback.onError(String.valueOf(19) + '-' + i);
        }
    }
}
