/*
 * Finds vehicle classes by the pair of id and regionId, caching each loaded one under a composite
 * string key in a map of soft references. findById returns a live cached object, and otherwise
 * queries vehicleClass and caches the row under keyOf of the object read.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.b0_2;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class VehicleClassCache {
    public final HashMap cache = new HashMap();

    /**
     * Expects the VehicleClassColumns projection; index 0 is _id and is not read.
     */
    public final BWVehicleClass readVehicleClass(Cursor cursor) {
        String id = cursor.getString(1);
        String regionId = cursor.getString(2);
        int minWeight = cursor.getInt(3);
        int maxWeight = cursor.getInt(4);
        String regionLabel = cursor.getString(5);
        String label = cursor.getString(6);
        BWVehicleClass vehicleClass = new BWVehicleClass(id, regionId, minWeight, maxWeight, regionLabel, label);
        return vehicleClass;
    }

    // Cache key in the form "<id>_<regionId>"
    public final String buildKey(String regionId, String id) {
        // Parameters arrive as regionId then id, the reverse of the key's order, so callers must
        // pass them that way, as keyOf and findById do.
        return b0_2.d(id, "_", regionId);
    }

    public final String keyOf(BWVehicleClass vehicleClass) {
        return this.buildKey(vehicleClass.getRegionId(), vehicleClass.getId());
    }

    public final BWVehicleClass findById(SQLiteDatabase db, String id, String regionId) {
        BWVehicleClass vehicleClass;
        SoftReference reference = (SoftReference)this.cache.get(this.buildKey(regionId, id));
        if (reference != null) {
            vehicleClass = (BWVehicleClass)reference.get();
        } else {
            vehicleClass = null;
        }

        if (vehicleClass != null) {
            return vehicleClass;
        } else {
            String[] columns = VehicleClassColumns.vehicleClassColumns;
            Cursor cursor = db.query("vehicleClass", columns, "id = ? AND regionId = ?", new String[]{id, regionId}, null, null, null, "1");
            // On no match vehicleClass stays null and nothing is cached, so the same missing pair
            // is queried again on every call.
            if (cursor.moveToFirst()) {
                vehicleClass = this.readVehicleClass(cursor);
                this.cache.put(this.keyOf(vehicleClass), new SoftReference(vehicleClass));
            }

            cursor.close();
            return vehicleClass;
        }
    }
}
