/*
 * Deletes one schedule, keyed by organization id and its suggested flag stored as 1 or 0, and then
 * its scheduleEntry rows.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;

public final class DeleteScheduleTask implements DatabaseService.WriteCallback {
    public final BWSchedule schedule;

    public DeleteScheduleTask(BWSchedule bwSchedule) {
        schedule = bwSchedule;
    }

    @Override
    public final boolean write() {
        // Short-circuits in order: entries are deleted only if a schedule row was removed and
        // getEntries still finds some, so a schedule with no entries returns false without the
        // second delete.
        return DatabaseService.database.delete("schedule", "orgId = ? AND suggested = ?", new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}) > 0
                && !DatabaseService.identityDao.getEntries(DatabaseService.database, schedule.getOrgId(), schedule.getSuggested()).isEmpty()
                && DatabaseService.database.delete("scheduleEntry", "scheduleOrgId = ? AND scheduleSuggested = ?", new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}) > 0;
    }
}
