/*
 * Reads every row of the vehicleClass table into a list of BWVehicleClass, refreshing the cache
 * with a soft reference for each row along the way. An empty table gives an empty list.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleClassCache;
import app.db.VehicleClassColumns;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class VehicleClassLoader implements DatabaseService.ReadCallback {

    @Override
    public <T> T read() {
        VehicleClassCache dao = DatabaseService.vehicleDao;
        SQLiteDatabase database = DatabaseService.database;
        ArrayList<BWVehicleClass> list = new ArrayList<>();
        Cursor cursor = database.query("vehicleClass", VehicleClassColumns.vehicleClassColumns, null, null, null, null, null);
        // moveToFirst returns false on an empty cursor, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                BWVehicleClass vehicleClass = dao.readVehicleClass(cursor);
                list.add(vehicleClass);
                dao.cache.put(dao.keyOf(vehicleClass), new SoftReference<>(vehicleClass));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return (T) list;
    }
}
