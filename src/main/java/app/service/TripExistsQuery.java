/*
 * Reports whether the ttTrip table has any rows by counting a full select. The result is boxed as
 * a Boolean for the generic read.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class TripExistsQuery implements DatabaseService.ReadCallback {

    @Override
    public <T> T read() {
        SQLiteDatabase database = DatabaseService.database;
        Cursor cursor = database.rawQuery("SELECT  * FROM ttTrip", null);
        boolean hasTrips = cursor.getCount() > 0;
        cursor.close();
        return (T) Boolean.valueOf(hasTrips);
    }
}
