/*
 * Saves one schedule and its seven daily entries. If the schedule's organization is stored, it
 * updates the schedule row keyed by orgId and the suggested flag, or inserts one when none exists.
 * It then saves each weekday's entry through identityDao. The task returns true only if the row
 * write and all seven entry saves succeed.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;

import app.db.ScheduleColumns;

public final class ScheduleSaveTask implements DatabaseService.WriteCallback {
    public final BWSchedule schedule;
    public final int synced;

    public ScheduleSaveTask(BWSchedule bwSchedule, int sync) {
        schedule = bwSchedule;
        synced = sync;
    }

    @Override
    public final boolean write() {
        BWOrganization organization = DatabaseService.organizationDao.getOrganization(DatabaseService.database, schedule.getOrgId());
        // Nothing is written for a schedule whose organization is not in the database; the task
        // just returns false.
        if (organization == null) {
            return false;
        }
        SQLiteDatabase database = DatabaseService.database;
        schedule.getOrgId();
        if (schedule.getState() != BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
            schedule.getState();
        }
        ContentValues values = new ContentValues();
        values.put("orgId", Integer.valueOf(schedule.getOrgId()));
        // The flag is stored as 1 or 0, the same encoding used by the lookup below and by
        // DeleteScheduleTask.
        values.put("suggested", Integer.valueOf(schedule.getSuggested() ? 1 : 0));
        values.put("label", schedule.getLabel());
        values.put("synced", Integer.valueOf(synced));
        // State is stored by enum ordinal, so reordering ScheduleStateEnum changes what existing
        // rows mean.
        values.put("state", Integer.valueOf(schedule.getState().ordinal()));
        // Update the existing schedule row if there is one, otherwise insert it
        Cursor cursor = database.query("schedule", ScheduleColumns.scheduleColumns, "orgId = ? AND suggested = ?",
                new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}, null, null, null);
        // Any matching row selects the update path, which uses the same orgId and suggested key as
        // this lookup.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        boolean saved;
        if (exists) {
            saved = database.update("schedule", values, "orgId = ? AND suggested = ?",
                    new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}) > 0;
        } else {
            // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as saved.
            saved = database.insert("schedule", null, values) != -1L;
        }
        // Days are saved Monday to Sunday and stop at the first failing one; later days are not
        // attempted and the task returns false.
        return saved &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getMonday()) &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getTuesday()) &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getWednesday()) &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getThursday()) &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getFriday()) &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getSaturday()) &&
                DatabaseService.identityDao.saveEntry(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getSunday());

    }
}
