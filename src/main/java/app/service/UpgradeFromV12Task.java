package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a version 12 database to version 13 without losing its rows, unlike onUpgrade. Each
 * existing table is set aside, the version 13 tables are made by DatabaseHelper.onCreate, and the
 * rows are copied back through the columns both versions have; a column new in 13 gets its
 * default.
 */
public final class UpgradeFromV12Task implements DatabaseService.WriteCallback {
    public static final String[] TABLES = {"ttTrip", "ttVehicle", "vehicleClass", "schedule", "scheduleEntry", "groupTable", "organizationTable"};

    @Override
    public final boolean write() {
        SQLiteDatabase db = DatabaseService.database;
        List<String> kept = new ArrayList<>();
        for (String table : TABLES) {
            if (!columns(db, table).isEmpty()) {
                db.execSQL("ALTER TABLE " + table + " RENAME TO " + table + "_v12");
                kept.add(table);
            }
        }
        DatabaseService.openHelper.onCreate(db);
        for (String table : kept) {
            List<String> common = columns(db, table + "_v12");
            common.retainAll(columns(db, table));
            if (!common.isEmpty()) {
                String names = String.join(", ", common);
                db.execSQL("INSERT INTO " + table + " (" + names + ") SELECT " + names + " FROM " + table + "_v12");
            }
            db.execSQL("DROP TABLE " + table + "_v12");
        }
        return true;
    }

    /** The column names of a table, empty when there is no such table. */
    public static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        cursor.close();
        return names;
    }
}
