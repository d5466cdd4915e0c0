/*
 * Projection for the schedule table, in the positional order ScheduleReader relies on for each
 * row.
 */
package app.db;

import android.provider.BaseColumns;

public final class ScheduleColumns implements BaseColumns {
    public static final String[] scheduleColumns;

    static {
        scheduleColumns = new String[]{"_id", "orgId", "suggested", "label", "timeZone", "synced", "state"};
    }
}
