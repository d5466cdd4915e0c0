/*
 * Loads schedule rows into BWSchedule objects, filtered by their suggested flag and optionally by
 * sync state, ordered by label then orgId, both descending.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.b0_2;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleReader {
    public final List<BWSchedule> querySchedules(SQLiteDatabase database, boolean suggested, boolean unsyncedOnly) {
        ArrayList<BWSchedule> schedules = new ArrayList<>();
        String[] columns = ScheduleColumns.scheduleColumns;
        // The boolean is passed on as 1 or 0, the values the suggested column holds.
        String selection = b0_2.a("suggested = ", suggested ? 1 : 0);
        Cursor cursor = database.query("schedule", columns, unsyncedOnly ? b0_2.d(selection, " AND ", "synced = 0 ") : selection, null, null, null,
                "label DESC, orgId DESC");
        if (cursor.moveToFirst()) {
            do {
                int orgId = cursor.getInt(1);
                int suggestedFlag = cursor.getInt(2);
                String label = cursor.getString(3);
                int synced = cursor.getInt(5);
                int state = cursor.getInt(6);
                // Only a stored 1 counts as suggested; state is used as an ordinal, so a value
                // outside the enum's range throws ArrayIndexOutOfBoundsException. The timeZone
                // column at index 4 is not read.
                BWSchedule schedule = new BWSchedule(orgId, suggestedFlag == 1, label, synced, BWSchedule.ScheduleStateEnum.values()[state]);
                schedules.add(schedule);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return schedules;
    }
}
