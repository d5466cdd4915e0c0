/*
 * Upserts one trip into ttTrip, keyed by its id. Every stored column is filled from the BWTrip
 * into a ContentValues object. The table is then checked for a row with the same id, and that row
 * is updated or a new one is inserted. The result is true when a row was written.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWTrip;

import app.db.TripColumns;
import app.db.TripReader;
import app.util.StringUtils;
import app.util.ConnectivityUtils;

import java.util.Objects;

public final class TripSaveAction implements DatabaseService.WriteCallback {
    public final BWTrip trip;
    /**
     * Always 1 from the constructor, so every row written by this action is stored with synced =
     * 1.
     */
    public final int syncFlag;
    public TripSaveAction(BWTrip trip) {
        this.trip = trip;
        this.syncFlag = 1;
    }

    @Override
    public boolean write() {
        TripReader td = DatabaseService.tripDao; SQLiteDatabase db = DatabaseService.database;
        BWTrip t = trip; int sync = syncFlag;
        Objects.requireNonNull(td);
        Objects.toString(t.getId());
        ContentValues v = new ContentValues();
        // The id is written as String.valueOf of the trip id, the same form used in the queries
        // below, so lookups match what was saved.
        v.put("id", String.valueOf(t.getId())); v.put("tripCategoryId", t.getTripCategoryId());
        v.put("distanceMeters", t.getDistanceMeters()); v.put("startAddress", t.getStartAddress());
        v.put("endAddress", t.getEndAddress()); v.put("startTime", String.valueOf(t.getStartTime()));
        v.put("endTime", String.valueOf(t.getEndTime()));
        // Time zones are stored as text produced by ConnectivityUtils.timeZoneToString.
        v.put("startTimeZone", ConnectivityUtils.timeZoneToString(t.getStartTimeZone()));
        v.put("endTimeZone", ConnectivityUtils.timeZoneToString(t.getEndTimeZone()));
        v.put("northEastLat", t.getNorthEastLat()); v.put("northEastLng", t.getNorthEastLng());
        v.put("southWestLat", t.getSouthWestLat()); v.put("southWestLng", t.getSouthWestLng());
        // Map points and organization ids are list values, flattened to a single text column by
        // StringUtils.serializeList.
        v.put("mapPoints", StringUtils.serializeList(t.getMapPoints())); v.put("driveId", t.getDriveId());
        // The boolean is stored as 1 or 0. The value 1 is what DummyTripDeleter matches on.
        v.put("isDummy", t.getIsDummy() ? 1 : 0);
        v.put("orgIds", StringUtils.serializeList(t.getOrganizationIds()));
        v.put("tag", t.getTag()); v.put("synced", sync);
        v.put("scoreMain", t.getScoreMain()); v.put("scoreSub1", t.getScoreSub1());
        v.put("scoreSub2", t.getScoreSub2());
        // Only the row count of this query is used, to decide between update and insert.
        Cursor c = db.query("ttTrip", TripColumns.tripColumns, "id = ?",
                new String[]{String.valueOf(t.getId())}, null, null, null);
        // The cursor is closed before the write, so it is not left open during the update or
        // insert.
        boolean exists = c.getCount() > 0; c.close();
        if (exists) {
            int rows = db.update("ttTrip", v, "id = ?",
                    new String[]{String.valueOf(t.getId())});
            // Succeeds if at least one row with this id was changed.
            return rows > 0;
        } else {
            // SQLiteDatabase.insert returns -1 on error, so any other row id means the insert
            // succeeded.
            return db.insert("ttTrip", null, v) != -1;
        }
    }
}
