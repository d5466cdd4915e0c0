/*
 * Database write task that empties both the reader's in-memory vehicle cache and the vehicle
 * table, and reports whether the delete went through.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;
import app.db.VehicleReader;

public final class ClearVehiclesTask implements DatabaseService.WriteCallback {
    @Override
    public final boolean write() {
        boolean result;

        VehicleReader vehicleReader = DatabaseService.vehicleReader;
        SQLiteDatabase database = DatabaseService.database;

        vehicleReader.cache.clear();

        // The "1" clause matches every row; an already empty table, with 0 rows deleted, still
        // counts as success.
        if (database.delete("ttVehicle", "1", null) >= 0) {
            result = true;
        } else {
            result = false;
        }
        
        return result;
    }
}
