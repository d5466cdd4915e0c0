/*
 * Loads every vehicle row with synced = 0 from ttVehicle into a list. Each vehicle is also put in
 * the reader's soft-reference cache under its id, replacing any older entry for that id.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.GroupVehicleColumns;
import app.db.VehicleReader;
import com.talvolia.datamodel.BWVehicle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class UnsyncedVehicleLoader implements DatabaseService.ReadCallback {
    public UnsyncedVehicleLoader() {
    }

    @Override
    public final <T> T read() {
        VehicleReader reader = DatabaseService.vehicleReader;
        SQLiteDatabase database = DatabaseService.database;
        ArrayList list = new ArrayList<>();
        Cursor cursor = database.query("ttVehicle", GroupVehicleColumns.vehicleColumns, "synced = 0", null, null, null, null);
        // With no such rows the result is an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                BWVehicle vehicle = reader.readVehicle(cursor);
                list.add(vehicle);
                reader.cache.put(vehicle.getId(), new SoftReference<>(vehicle));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Unchecked cast: the caller must expect an ArrayList of BWVehicle.
        return (T) list;
    }
}
