/*
 * Projection for scheduleEntry, listing its columns in table order with _id first at index 0.
 */
package app.db;

import android.provider.BaseColumns;

public final class ScheduleEntryColumns implements BaseColumns {
    public static final String[] scheduleEntryColumns;

    static {
        scheduleEntryColumns = new String[]{"_id", "scheduleOrgId", "scheduleSuggested", "dayOfWeekId", "start", "end", "isActive"};
    }
}
