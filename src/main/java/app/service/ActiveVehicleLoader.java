/*
 * Finds the active vehicle and attaches its vehicle class before returning it. It looks first
 * through the BWVehicle objects in the reader's soft-reference cache and then, if none is found
 * there, in the ttVehicle table. A vehicle loaded from the table is put in the cache under its id,
 * so a later call can find it without a query.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.GroupVehicleColumns;
import app.db.VehicleReader;
import com.talvolia.datamodel.BWVehicle;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;

public final class ActiveVehicleLoader implements DatabaseService.ReadCallback {
    public ActiveVehicleLoader() {
    }

    @Override
    public final <T> T read() {
        VehicleReader reader = DatabaseService.vehicleReader;
        SQLiteDatabase database = DatabaseService.database;
        // look for an active vehicle in the cache first, then in the table
        Iterator iterator = reader.cache.entrySet().iterator();
        BWVehicle vehicle;
        do {
            if (!iterator.hasNext()) {
                // The limit "1" returns at most one row even if several rows are marked active;
                // with no such row the method returns null.
                Cursor cursor = database.query("ttVehicle", GroupVehicleColumns.vehicleColumns, "isActive = 1", null, null, null, null, "1");
                if (cursor.moveToFirst()) {
                    vehicle = reader.readVehicle(cursor);
                    reader.cache.put(vehicle.getId(), new SoftReference<>(vehicle));
                } else {
                    vehicle = null;
                }
                cursor.close();
                break;
            }
            // A cleared soft reference yields null and is passed over like an inactive vehicle;
            // for example, a cache holding one cleared entry and one inactive vehicle ends in the
            // table query.
            vehicle = (BWVehicle) ((SoftReference) ((Map.Entry) iterator.next()).getValue()).get();
        } while (vehicle == null || !vehicle.isActive());
        if (vehicle == null) {
            return null;
        }
        // The class lookup runs whether the vehicle came from the cache or the table.
        vehicle.setBwVehicleClass(DatabaseService.vehicleDao.findById(DatabaseService.database, vehicle.getVehicleClassId(), "US"));
        // Unchecked cast: the caller must expect a BWVehicle.
        return (T) vehicle;
    }
}
