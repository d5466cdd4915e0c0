/*
 * Projection for ttTrip in table order; TripReader reads indexes 1 to 22 from it, so index 14 must
 * stay mapPoints and 17 orgIds.
 */
package app.db;

import android.provider.BaseColumns;

public final class TripColumns implements BaseColumns {
    public static final String[] tripColumns;

    static {
        tripColumns = new String[]{"_id", "id", "tripCategoryId", "distanceMeters", "startAddress", "endAddress", "startTime", "endTime", "startTimeZone", "endTimeZone", "southWestLat", "southWestLng", "northEastLat", "northEastLng", "mapPoints", "driveId", "isDummy", "orgIds", "tag", "synced", "scoreMain", "scoreSub1", "scoreSub2"};
    }
}
