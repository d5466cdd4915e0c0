/*
 * Database write task that upserts one vehicle into the vehicle table, keyed by its UUID string
 * and stored with a given synced value. It chooses between update and insert by checking the
 * reader's soft-reference cache first and the table second. Afterwards it caches the saved vehicle
 * object so later lookups skip the query.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicle;
import app.db.GroupVehicleColumns;
import app.db.VehicleReader;

import java.lang.ref.SoftReference;
import java.util.UUID;

public final class SaveVehicleTask implements DatabaseService.WriteCallback {
    public final BWVehicle vehicle;
    public final int synced;

    @Override
    public final boolean write() {
        ContentValues values;
        boolean result = false;
        BWVehicle softResult;
        SoftReference<BWVehicle> aux;

        VehicleReader vehicleReader = DatabaseService.vehicleReader;
        SQLiteDatabase database = DatabaseService.database;
        BWVehicle vehicle = this.vehicle;
        int synced = this.synced;

        Object id = vehicle.getId();

        values = new ContentValues();

        values.put("uuid", String.valueOf(vehicle.getId()));
        values.put("vehicleClassId", vehicle.getVehicleClassId());
        values.put("label", vehicle.getLabel());
        values.put("isActive", vehicle.isActive());
        values.put("isDefault", vehicle.isDefault());
        values.put("synced", synced);

        // The cast requires getId to return a UUID. A cache entry whose referent the garbage
        // collector has cleared yields null from get() and counts as a miss, which falls through
        // to the query.
        aux = vehicleReader.cache.get((UUID) id);

        if (aux != null) {
            softResult = aux.get();
        } else {
            softResult = null;
        }

        // Not in the cache: look the vehicle up in the database
        if (softResult == null) {
            // Limit "1" is used because only the existence of a matching row matters; a found row
            // is also put in the cache.
            Cursor cursor = database.query("ttVehicle", GroupVehicleColumns.vehicleColumns, "uuid = ? ", new String[]{String.valueOf(id)}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                softResult = vehicleReader.readVehicle(cursor);
                vehicleReader.cache.put(softResult.getId(), new SoftReference<BWVehicle>(softResult));
            }
            cursor.close();
        }

        if (softResult != null) {
            // An update counts as success only when at least one row changed, and an insert fails
            // only when it returns -1.
            if (database.update("ttVehicle", values, "uuid = ?", new String[] { String.valueOf(vehicle.getId()) }) > 0L) {
                result = true;
            }
        } else {
            if (database.insert("ttVehicle", null, values) != -1) {
                result = true;
            }
        }

        // This runs whatever the write result was, so the cache can hold the vehicle even when the
        // write failed.
        vehicleReader.cache.put(vehicle.getId(), new SoftReference<BWVehicle>(vehicle));

        return result;
    }

    public SaveVehicleTask(BWVehicle vehicle, int synced) {
        this.vehicle = vehicle;
        this.synced = synced;
    }
}
