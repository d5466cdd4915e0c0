/*
 * Builds a BWVehicle from a ttVehicle row fetched with the vehicleColumns projection.
 */
package app.db;

import android.database.Cursor;

import com.talvolia.datamodel.BWVehicle;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public final class VehicleReader {
    /** Vehicles already read or written, by uuid; a cleared reference is read again. */
    public final HashMap<UUID, SoftReference<BWVehicle>> cache = new HashMap<>();

    public final BWVehicle readVehicle(Cursor cursor) {
        UUID uuid = UUID.fromString(cursor.getString(1));
        String label = cursor.getString(3);
        // The constructor takes label before vehicleClassId, the reverse of column order; both
        // flags below treat any nonzero value as true.
        String vehicleClassId = cursor.getString(2);
        boolean isActive = cursor.getInt(4) != 0;
        boolean isDefault = cursor.getInt(5) != 0;
        int synced = cursor.getInt(6);
        BWVehicle vehicle = new BWVehicle(uuid, label, vehicleClassId, isActive, isDefault, synced);
        return vehicle;
    }
}
