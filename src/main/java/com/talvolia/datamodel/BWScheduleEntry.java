/*
 * Holds one day's working window as a day ID, start and end strings and an active flag. Times are
 * stored only after TimeFormatter accepts them as a range, and then in normalised form. The entry
 * can be compared with another one and converted to the library ScheduleEntry.
 */
package com.talvolia.datamodel;

import com.mivaren.context.ScheduleEntry;
import com.mivaren.context.Time;

import app.util.TimeFormatter;

public class BWScheduleEntry {
    private String dayOfWeekId;
    private String start;
    private String end;
    private boolean isActive;

    private BWScheduleEntry() {
    }

    /**
     * If the range is rejected, start and end stay null while the day ID and the flag are still
     * set.
     */
    public BWScheduleEntry(String dayId, String start, String end, boolean isActive) {
        this.dayOfWeekId = dayId;
        if (TimeFormatter.isValidRange(start, end)) {
            this.start = TimeFormatter.normalizeTime(start);
            this.end = TimeFormatter.normalizeTime(end);
        }
        this.isActive = isActive;
    }


    public String getDayOfWeekId() {
        return dayOfWeekId;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Equal when the day ID, the start, the end and the active flag all agree. An entry whose
     * start is null never matches anything.
     */
    public boolean isMatching(BWScheduleEntry entry) {
        if (!this.getDayOfWeekId().equals(entry.getDayOfWeekId())) {
            return false;
        }

        if (this.getStart() == null || !this.getStart().equals(entry.getStart())) {
            return false;
        }
        if (!this.getEnd().equals(entry.getEnd())) {
            return false;
        }

        if (!this.isActive() != !entry.isActive()) {
            return false;
        }

        return true;
    }

    public String getStart() {
        return start;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Either both times are replaced or neither is, and the result tells the caller which
     * happened.
     */
    public boolean update(String startText, String endText) {
        boolean isValid = TimeFormatter.isValidRange(startText, endText);
        if (isValid) {
            this.start = TimeFormatter.normalizeTime(startText);
            this.end = TimeFormatter.normalizeTime(endText);
        }

        return isValid;
    }


    public void update(boolean active) {
        isActive = active;
    }


    public ScheduleEntry scheduleEntry() {
        return new ScheduleEntry(ScheduleEntry.DayOfWeek.FromString(this.dayOfWeekId), new Time(this.start), new Time(this.end), this.isActive);
    }
}
