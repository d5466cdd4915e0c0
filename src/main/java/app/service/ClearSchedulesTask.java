/*
 * Empties the schedule table and then scheduleEntry; the where clause "1" matches every row, and
 * the second delete runs only if the first succeeded.
 */
package app.service;

public final class ClearSchedulesTask implements DatabaseService.WriteCallback {
    public ClearSchedulesTask() {
    }

    @Override
    public final boolean write() {
        boolean delete = DatabaseService.database.delete("schedule", "1", null) >= 0;
        return delete && DatabaseService.database.delete("scheduleEntry", "1", null) >= 0;
    }
}
