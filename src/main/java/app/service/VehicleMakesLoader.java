/*
 * Holds vehicle-related state and helpers: a static loader for the vehicle makes list kept in
 * preferences, a per-organization filter over the loaded vehicle identities, and callback
 * interfaces for vehicle operations.
 */
package app.service;

import android.content.Context;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;

public final class VehicleMakesLoader implements JobStore {
    public Context context;
    public LongStore store;
    public DatabaseService dataSource;
    public BWVehicleIdentity.List identityList;

    public static ArrayList<String> loadVehicleMakes(Context context) {
        // The cast requires getInstance to return a MivarenPrefs.
        MivarenPrefs prefs = (MivarenPrefs) MivarenPrefs.getInstance(context);
        // A null result is replaced by an empty list, so callers never receive null.
        ArrayList<String> loadedMakes = (ArrayList) prefs.getObject("keyVehicleMakes", ArrayList.class);
        if (loadedMakes == null) {
            return new ArrayList<String>();
        } else {
            return loadedMakes;
        }
    }

    /**
     * The organization's stored vehicle identities, newest first (a registered identity is appended
     * to identityList), at most max of them.
     */
    public ArrayList<BWVehicleIdentity> getVehicleIdentities(int orgId, int max) {
        ArrayList<BWVehicleIdentity> result = new ArrayList<>();
        // The loop walks indexes downward and stops once result holds max entries, so a max of 0
        // or less returns an empty list. For example, with org ids [5,7,5,5], orgId 5 and max 2,
        // the entries at indexes 3 and 2 are returned.
        for (int i = identityList.size() - 1; i >= 0 && result.size() < max; i--) {
            if (identityList.get(i).getOrgId() == orgId) {
                result.add(identityList.get(i));
            }
        }
        return result;
    }

    public interface VehicleErrorCallback {
        void onError(String error);

        void onSuccess();
    }

    public interface VehicleLoadCallback {
        void onReady();

        void onVehicle(BWVehicleIdentity vehicle);
    }

    public interface VehicleMakesMarker {
    }
}
