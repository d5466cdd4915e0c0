/*
 * Answers whether any vehicle class data exists. The answer is true at once when the in-memory
 * VehicleClassCache holds entries; otherwise it is true only when the vehicleClass table has at
 * least one row. The result comes back through the generic return, so callers must read it as a
 * Boolean.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleClassCache;

public final class VehicleClassCheck implements DatabaseService.ReadCallback {

    @Override
    public final <T> T read() {
        VehicleClassCache cache = DatabaseService.vehicleDao;
        SQLiteDatabase db = DatabaseService.database;
        Boolean result;
        if (cache.cache.size() > 0) {
            result = Boolean.TRUE;
        } else {
            // nothing cached yet, look at the table itself
            Cursor cursor = db.rawQuery("SELECT  * FROM vehicleClass", null);
            // The whole table is selected just to count its rows, and the cursor is closed before
            // the result is returned.
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return (T) result;
    }
}
