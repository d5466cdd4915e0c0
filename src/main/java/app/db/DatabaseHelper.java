/*
 * Defines the SQLite schema of the local store and rebuilds it on any version change. A new file
 * gets seven tables from onCreate; onUpgrade recreates vehicleClass and then calls createTables to
 * drop and recreate the other six, so every table comes back empty. Each CREATE statement is
 * repeated in two places, and the readers in this package fetch columns by position, so a column
 * change must match in every copy and in the matching column array.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    // Drops and recreates every table except vehicleClass
    public final void createTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS ttTrip");
        // mapPoints and orgIds hold JSON text that TripReader parses with Gson, and id holds a
        // UUID string; keep this column order aligned with TripColumns.
        db.execSQL("CREATE TABLE ttTrip(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id TEXT UNIQUE NOT NULL DEFAULT '', tripCategoryId TEXT DEFAULT '', distanceMeters  REAL, startAddress TEXT DEFAULT NULL, endAddress TEXT DEFAULT NULL, startTime REAL DEFAULT NULL, endTime REAL DEFAULT NULL, startTimeZone TEXT DEFAULT NULL, endTimeZone TEXT DEFAULT NULL, southWestLat REAL DEFAULT NULL, southWestLng REAL DEFAULT NULL, northEastLat REAL DEFAULT NULL, northEastLng REAL DEFAULT NULL, mapPoints TEXT, driveId TEXT, isDummy INTEGER DEFAULT 0, orgIds TEXT, tag TEXT DEFAULT '', synced INTEGER DEFAULT 0, scoreMain INTEGER DEFAULT -1, scoreSub1 INTEGER DEFAULT -1, scoreSub2 INTEGER DEFAULT -1);");
        db.execSQL("DROP TABLE IF EXISTS ttVehicle");
        // isActive defaults to 1, so a row inserted without it counts as active in VehicleReader,
        // which treats any nonzero flag as true.
        db.execSQL("CREATE TABLE ttVehicle(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT UNIQUE, vehicleClassId INTEGER NOT NULL DEFAULT 0, label TEXT, isActive INTEGER NOT NULL DEFAULT 1, isDefault INTEGER NOT NULL DEFAULT 0, synced INTEGER DEFAULT 0);");
        db.execSQL("DROP TABLE IF EXISTS schedule");
        // state holds an ordinal that ScheduleReader uses to index
        // BWSchedule.ScheduleStateEnum.values(), so 0 maps to the first constant.
        db.execSQL("CREATE TABLE schedule(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, orgId INTEGER DEFAULT 0, suggested INTEGER DEFAULT 0, label TEXT DEFAULT NULL, timeZone TEXT DEFAULT NULL, synced INTEGER DEFAULT 0, state INTEGER DEFAULT 0);");
        db.execSQL("DROP TABLE IF EXISTS scheduleEntry");
        // No foreign key links scheduleEntry to schedule; scheduleOrgId and scheduleSuggested are
        // plain integers.
        db.execSQL("CREATE TABLE scheduleEntry(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, scheduleOrgId INTEGER DEFAULT 0, scheduleSuggested INTEGER DEFAULT 0, dayOfWeekId TEXT NOT NULL DEFAULT '', start TEXT NOT NULL DEFAULT '', end TEXT NOT NULL DEFAULT '', isActive INTEGER DEFAULT 1);");
        db.execSQL("DROP TABLE IF EXISTS groupTable");
        db.execSQL("CREATE TABLE groupTable(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER UNIQUE, orgId INTEGER DEFAULT 0, name TEXT NOT NULL DEFAULT '', organization TEXT NOT NULL DEFAULT '', contactName TEXT DEFAULT '', contactPhone TEXT DEFAULT '', contactEmail TEXT DEFAULT '');");
        db.execSQL("DROP TABLE IF EXISTS organizationTable");
        db.execSQL("CREATE TABLE organizationTable(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER UNIQUE, name TEXT DEFAULT '', contactName TEXT DEFAULT '', contactPhone TEXT DEFAULT '', contactEmail TEXT DEFAULT '');");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // No DROP statements are needed here because SQLiteOpenHelper calls onCreate only for a
        // database that has just been created.
        db.execSQL("CREATE TABLE ttTrip(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id TEXT UNIQUE NOT NULL DEFAULT '', tripCategoryId TEXT DEFAULT '', distanceMeters  REAL, startAddress TEXT DEFAULT NULL, endAddress TEXT DEFAULT NULL, startTime REAL DEFAULT NULL, endTime REAL DEFAULT NULL, startTimeZone TEXT DEFAULT NULL, endTimeZone TEXT DEFAULT NULL, southWestLat REAL DEFAULT NULL, southWestLng REAL DEFAULT NULL, northEastLat REAL DEFAULT NULL, northEastLng REAL DEFAULT NULL, mapPoints TEXT, driveId TEXT, isDummy INTEGER DEFAULT 0, orgIds TEXT, tag TEXT DEFAULT '', synced INTEGER DEFAULT 0, scoreMain INTEGER DEFAULT -1, scoreSub1 INTEGER DEFAULT -1, scoreSub2 INTEGER DEFAULT -1);");
        db.execSQL("CREATE TABLE ttVehicle(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT UNIQUE, vehicleClassId INTEGER NOT NULL DEFAULT 0, label TEXT, isActive INTEGER NOT NULL DEFAULT 1, isDefault INTEGER NOT NULL DEFAULT 0, synced INTEGER DEFAULT 0);");
        // vehicleClass is created only here and in onUpgrade; createTables leaves it alone, so a
        // direct call to createTables keeps vehicle class rows.
        db.execSQL("CREATE TABLE vehicleClass(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id TEXT NOT NULL DEFAULT '', regionId TEXT NOT NULL DEFAULT '', minWeight INTEGER NOT NULL DEFAULT 0, maxWeight INTEGER NOT NULL DEFAULT 1, regionLabel TEXT NOT NULL DEFAULT '', label TEXT NOT NULL DEFAULT '');");
        db.execSQL("CREATE TABLE schedule(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, orgId INTEGER DEFAULT 0, suggested INTEGER DEFAULT 0, label TEXT DEFAULT NULL, timeZone TEXT DEFAULT NULL, synced INTEGER DEFAULT 0, state INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE scheduleEntry(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, scheduleOrgId INTEGER DEFAULT 0, scheduleSuggested INTEGER DEFAULT 0, dayOfWeekId TEXT NOT NULL DEFAULT '', start TEXT NOT NULL DEFAULT '', end TEXT NOT NULL DEFAULT '', isActive INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE groupTable(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER UNIQUE, orgId INTEGER DEFAULT 0, name TEXT NOT NULL DEFAULT '', organization TEXT NOT NULL DEFAULT '', contactName TEXT DEFAULT '', contactPhone TEXT DEFAULT '', contactEmail TEXT DEFAULT '');");
        db.execSQL("CREATE TABLE organizationTable(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER UNIQUE, name TEXT DEFAULT '', contactName TEXT DEFAULT '', contactPhone TEXT DEFAULT '', contactEmail TEXT DEFAULT '');");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: an upgrade from any version drops every table,
        // including rows whose synced column is still 0.
        db.execSQL("DROP TABLE IF EXISTS vehicleClass");
        db.execSQL("CREATE TABLE vehicleClass(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id TEXT NOT NULL DEFAULT '', regionId TEXT NOT NULL DEFAULT '', minWeight INTEGER NOT NULL DEFAULT 0, maxWeight INTEGER NOT NULL DEFAULT 1, regionLabel TEXT NOT NULL DEFAULT '', label TEXT NOT NULL DEFAULT '');");
        this.createTables(db);
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        // Only delegates; the first call opens the file and runs onCreate or onUpgrade as the
        // stored version requires.
        return super.getWritableDatabase();
    }

    public DatabaseHelper(Context context) {
        // A null CursorFactory selects the default cursor; raising 13 makes existing installs run
        // onUpgrade and lose their rows.
        super(context, "tt_database", null, 13);
    }
}
