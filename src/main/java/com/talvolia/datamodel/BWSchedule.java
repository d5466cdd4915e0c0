/*
 * Models a weekly work schedule with one editable entry per weekday, an optional organisation and
 * a duty mode, and answers whether a moment or a trip falls on duty. The day ID strings from
 * BWScheduleDay tie it together: getScheduleEntry resolves an ID to a day field, and updateEntry,
 * copyWorkHoursFrom, isMatching and the constructor that takes a Schedule all go through that
 * lookup. In USE_SCHEDULE mode the checks read the active day's start and end through
 * TimeFormatter. The forced modes skip the weekly hours entirely. schedule() turns the object back
 * into a Schedule, listing the days Monday to Sunday.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleEntry;

import app.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Schedules compared by organisation name; those without an organisation come first, by label.
 */
public class BWSchedule {
    /**
     * Schedules without an organisation sort before those with one and are ordered by label among
     * themselves, so lists that mix both kinds are grouped consistently.
     */
    public static final Comparator<BWSchedule> COMPARATOR_SCHEDULE_BY_ORG = new Comparator<BWSchedule>() {
        public int compare(BWSchedule s1, BWSchedule s2) {

            BWOrganization o1 = s1.getBwOrganisation();
            BWOrganization o2 = s2.getBwOrganisation();

            if (o1 == null || o2 == null) {
                if (o1 != o2) {
                    // Exactly one side is null here. Example: s1 without an organisation against
                    // s2 with one gives -1, so s1 sorts first.
                    return o1 == null ? -1 : 1;
                }
                return s1.getLabel().compareTo(s2.getLabel());
            }
            // Both have organisations, so the labels are not consulted, and two schedules of
            // organisations with the same name compare as equal.
            return o1.getName().compareTo(o2.getName());
        }
    };

    private static final String LOG_AREA =  "BWSchedule";
    /**
     * Duty mode of the schedule, where text is the form returned by toString. FromString maps
     * "OFFDUTY" and "USE_SCHEDULE" to their constants and any other string, "ONDUTY" included, to
     * FORCE_ON_DUTY. A null argument throws NullPointerException from s.equals.
     */
    public enum ScheduleStateEnum {
        SCHEDULE_STATE_FORCE_ON_DUTY("ONDUTY"),
        SCHEDULE_STATE_FORCE_OFF_DUTY("OFFDUTY"),
        SCHEDULE_STATE_USE_WORK_HOURS("USE_SCHEDULE");

        private final String text;

        ScheduleStateEnum(String text) {
            this.text = text;
        }

        public static ScheduleStateEnum FromString(String s) {
            if (s.equals("OFFDUTY"))
                return ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY;
            else if (s.equals("USE_SCHEDULE"))
                return ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS;
            else
                return ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY;
        }

        public String toString() {
            return text;
        }
    }


    /**
     * May be null, in which case getName falls back to orgId and the comparator places the
     * schedule first.
     */
    private BWOrganization bwOrganisation;
    private ScheduleStateEnum state;

    private String label;
    private int orgId;

    /**
     * One entry per weekday, all created by the private constructor, so none is null once an
     * object exists. getScheduleEntry hands out these same objects rather than copies.
     */
    private BWScheduleEntry friday;
    private BWScheduleEntry monday;
    private BWScheduleEntry saturday;
    private BWScheduleEntry sunday;
    private BWScheduleEntry thursday;
    private BWScheduleEntry tuesday;
    private BWScheduleEntry wednesday;

    private boolean suggested;
    /**
     * Set to 1 by the constructor that takes a Schedule, otherwise whatever the caller passes.
     */
    private int synced;


    /**
     * Every day starts at 08:00 to 17:00. Monday to Friday are active unless the schedule is
     * suggested, and Saturday and Sunday are always inactive. The public constructors call this
     * first and then override state and the other fields.
     */
    private BWSchedule(boolean suggested) {
        this.monday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_MONDAY), "08:00", "17:00", !suggested);
        this.tuesday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_TUESDAY), "08:00", "17:00", !suggested);
        this.wednesday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_WEDNESDAY), "08:00", "17:00", !suggested);
        this.thursday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_THURSDAY), "08:00", "17:00", !suggested);
        this.friday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_FRIDAY), "08:00", "17:00", !suggested);
        this.saturday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_SATURDAY), "08:00", "17:00", false);
        this.sunday = new BWScheduleEntry(BWScheduleDay.getScheduleDayId(BWScheduleDay.DAY_OF_WEEK_SUNDAY), "08:00", "17:00", false);
        this.state = ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY;
        this.suggested = suggested;
    }


    /**
     * Goes through updateEntry, so each time range is checked and normalised again, and the
     * boolean results are not used. The active flag of each day is always copied, while a range
     * that fails the check leaves this schedule's old times in place. State, label and
     * organisation are not copied.
     */
    public void copyWorkHoursFrom(BWSchedule source) {
        BWScheduleEntry entry = source.getMonday();
        updateEntry(BWScheduleDay.MONDAY, entry.getStart(), entry.getEnd(), entry.isActive());

        entry = source.getTuesday();
        updateEntry(BWScheduleDay.TUESDAY, entry.getStart(), entry.getEnd(), entry.isActive());

        entry = source.getWednesday();
        updateEntry(BWScheduleDay.WEDNESDAY, entry.getStart(), entry.getEnd(), entry.isActive());

        entry = source.getThursday();
        updateEntry(BWScheduleDay.THURSDAY, entry.getStart(), entry.getEnd(), entry.isActive());

        entry = source.getFriday();
        updateEntry(BWScheduleDay.FRIDAY, entry.getStart(), entry.getEnd(), entry.isActive());

        entry = source.getSaturday();
        updateEntry(BWScheduleDay.SATURDAY, entry.getStart(), entry.getEnd(), entry.isActive());

        entry = source.getSunday();
        updateEntry(BWScheduleDay.SUNDAY, entry.getStart(), entry.getEnd(), entry.isActive());
    }

    /**
     * Returns the live entry, so changes made through it change this schedule. Any ID other than
     * the seven BWScheduleDay constants, such as the "" that getScheduleDayId returns for an
     * unknown number, yields null.
     */
    public BWScheduleEntry getScheduleEntry(String dayId) {
        switch(dayId) {
            case BWScheduleDay.MONDAY:
                return monday;
            case BWScheduleDay.TUESDAY:
                return tuesday;
            case BWScheduleDay.WEDNESDAY:
                return wednesday;
            case BWScheduleDay.THURSDAY:
                return thursday;
            case BWScheduleDay.FRIDAY:
                return friday;
            case BWScheduleDay.SATURDAY:
                return saturday;
            case BWScheduleDay.SUNDAY:
                return sunday;
            default:
                return null;
        }
    }

    public BWOrganization getBwOrganisation() {
        return bwOrganisation;
    }

    public String getScheduleStateText(Context context) {
        switch (this.state) {
            case SCHEDULE_STATE_FORCE_OFF_DUTY:
            case SCHEDULE_STATE_FORCE_ON_DUTY:
                // Both forced modes ignore the weekly hours, so both report the same text.
                return context.getResources().getString(R.string.work_hours_disabled);
            case SCHEDULE_STATE_USE_WORK_HOURS:
                String dayId;
                BWScheduleEntry entry;

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());

                // Calendar.DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday, the numbering
                // BWScheduleDay's DAY_OF_WEEK constants use, so the result is always a valid day
                // ID.
                dayId = BWScheduleDay.getScheduleDayId(cal.get(Calendar.DAY_OF_WEEK));
                entry = getScheduleEntry(dayId);
                if (entry.isActive()) {
                    // Work hours for today is set.
                    return context.getResources().getString(R.string.todays_work_hours_are) + ' ' +
                            TimeFormatter.formatTime(entry.getStart(), context) + ' ' + context.getResources().getString(R.string.to).toLowerCase() + ' ' +
                            TimeFormatter.formatTime(entry.getEnd(), context);
                }

                // See on next active dayId
                for (int i = 0; i < 8; ++i) {
                    // Today was already found inactive, so the walk starts at tomorrow and wraps
                    // Saturday to Sunday. Example: on Friday with Friday, Saturday and Sunday
                    // inactive and Monday active, the third step returns the text for Monday's
                    // hours.
                    dayId = BWScheduleDay.nextScheduleDayString(dayId);
                    entry = getScheduleEntry(dayId);
                    if (entry.isActive()) {
                        // Work hours for the next active day are set.
                        return context.getResources().getString(R.string.next_work_hours_are) + ' ' +
                                BWScheduleDay.getScheduleDayString(context, dayId) + ", " +
                                TimeFormatter.formatTime(entry.getStart(), context) + ' ' + context.getResources().getString(R.string.to).toLowerCase() + ' ' +
                                TimeFormatter.formatTime(entry.getEnd(), context);
                    }
                }

                // Reached only when no day of the week is active.
                return context.getResources().getString(R.string.no_active_work_hours_set);
            default:
                break;
        }

        return context.getResources().getString(R.string.no_active_work_hours_set);
    }

    public String getLabel() {
        return label;
    }

    public BWScheduleEntry getMonday() {
        return monday;
    }

    /**
     * Without an organisation the numeric ID is used as text, so orgId 42 gives "42".
     */
    public String getName() {
        if (this.bwOrganisation != null) {
            return this.bwOrganisation.getName();
        } else {
            return String.valueOf(orgId);
        }
    }

    public int getOrgId() {
        return orgId;
    }

    public BWScheduleEntry getFriday() {
        return friday;
    }

    public BWScheduleEntry getSaturday() {
        return saturday;
    }

    public ScheduleStateEnum getState() {
        return state;
    }

    public boolean getSuggested() {
        return suggested;
    }

    public BWScheduleEntry getSunday() {
        return sunday;
    }

    public int getSynced() {
        return synced;
    }

    public BWScheduleEntry getThursday() {
        return thursday;
    }

    public BWScheduleEntry getTuesday() {
        return tuesday;
    }

    public BWScheduleEntry getWednesday() {
        return wednesday;
    }

    /**
     * Compares all seven days through BWScheduleEntry.isMatching and stops at the first
     * difference. Label, organisation, state and the suggested flag play no part in the result.
     */
    public boolean isMatching(BWSchedule schedule) {
        BWScheduleEntry thisEntry, otherEntry;

        thisEntry = this.getScheduleEntry(BWScheduleDay.SUNDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.SUNDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        thisEntry = this.getScheduleEntry(BWScheduleDay.MONDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.MONDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        thisEntry = this.getScheduleEntry(BWScheduleDay.TUESDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.TUESDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        thisEntry = this.getScheduleEntry(BWScheduleDay.WEDNESDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.WEDNESDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        thisEntry = this.getScheduleEntry(BWScheduleDay.THURSDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.THURSDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        thisEntry = this.getScheduleEntry(BWScheduleDay.FRIDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.FRIDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        thisEntry = this.getScheduleEntry(BWScheduleDay.SATURDAY);
        otherEntry = schedule.getScheduleEntry(BWScheduleDay.SATURDAY);
        if (!thisEntry.isMatching(otherEntry))
            return false;

        return true;
    }

    /**
     * Treats the single moment as a trip that starts and ends at the same time.
     */
    public boolean isOnDutyAt(long timeStamp) {
        return isOnDutyTrip(timeStamp, timeStamp);
    }

    public boolean isOnDutyNow() {
        long timeStamp = System.currentTimeMillis();
        return isOnDutyTrip(timeStamp, timeStamp);
    }

    /**
     * FORCE_ON_DUTY is always on duty, FORCE_OFF_DUTY falls to the default and is never on duty,
     * and USE_SCHEDULE checks the hours of one day.
     */
    public boolean isOnDutyTrip(long timeStamp, long endTimeStamp) {
        BWScheduleEntry scheduleEntry;
        String dayId;
        long startTs;
        long endTs;

        switch (state) {
            case SCHEDULE_STATE_FORCE_ON_DUTY:
                return true;
            case SCHEDULE_STATE_USE_WORK_HOURS:
                Calendar cal = Calendar.getInstance();
                // Only the start timestamp picks the day, so a trip that runs past midnight is
                // judged by the hours of the day it began.
                cal.setTimeInMillis(timeStamp);

                dayId = BWScheduleDay.getScheduleDayId(cal.get(Calendar.DAY_OF_WEEK));
                scheduleEntry = getScheduleEntry(dayId);

                if (scheduleEntry.isActive()) {
                    startTs = TimeFormatter.toMillis(TimeFormatter.parseTime(scheduleEntry.getStart()));
                    endTs = TimeFormatter.toMillis(TimeFormatter.parseTime(scheduleEntry.getEnd()));

                    // The trip overlaps the work window unless it starts at or after the end or
                    // finishes at or before the start. Example with startTs 100 and endTs 200: a
                    // trip from 150 to 150 is on duty, one from 200 to 300 is not, and one from 50
                    // to 100 is not.
                    if (timeStamp >= endTs || endTimeStamp <= startTs) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Finds next time to switch state (ON or OFF duty)
     *
     * @param toStart boolean value indicates whether state switch
     *                to duty trip start.
     * @return long value with timestamp when switch state.
     */
    public long nextDutySwitchTo(boolean toStart) {
        // 0 means no switch is scheduled, which is the case for both forced modes.
        if (state != ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS)
            return 0;

        long now = System.currentTimeMillis();
        BWScheduleEntry scheduleEntry;

        // Starts at the current day, so a switch later today is found before later days.
        Calendar cal = Calendar.getInstance();

        // Covers today and the next seven days, so a time already past today can still be found on
        // the same weekday a week later.
        for (int i = 0; i <= 7; ++i) {
            scheduleEntry = getScheduleEntry(BWScheduleDay.getScheduleDayId(cal.get(Calendar.DAY_OF_WEEK)));

            if (scheduleEntry.isActive()) {
                if (toStart) {
                    long dayTs = TimeFormatter.timeOnDay(cal, TimeFormatter.parseTime(scheduleEntry.getStart()));
                    // A time that is not after now is skipped. Example: for a toStart call made
                    // after today's start time, the loop moves on to the next active day's start.
                    if (dayTs > now) {
                        return dayTs;
                    }
                } else {
                    long dayTs = TimeFormatter.timeOnDay(cal, TimeFormatter.parseTime(scheduleEntry.getEnd()));
                    if (dayTs > now) {
                        return dayTs;
                    }
                }
            }

            // Adding to DAY_OF_WEEK moves the date forward one day and rolls over month and year
            // ends.
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }

        // Reached when no day is active, which gives the same 0 as the forced modes.
        return 0;
    }

    public Schedule schedule() {
        // Each call builds a new Schedule from orgId, label and the device's default time zone.
        Schedule schedule = new Schedule(this.getOrgId(), this.getLabel(), true, TimeZone.getDefault());
        ArrayList<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();

        // Entries are listed Monday to Sunday whatever order they were loaded in.
        entries.add(monday.scheduleEntry());
        entries.add(tuesday.scheduleEntry());
        entries.add(wednesday.scheduleEntry());
        entries.add(thursday.scheduleEntry());
        entries.add(friday.scheduleEntry());
        entries.add(saturday.scheduleEntry());
        entries.add(sunday.scheduleEntry());

        schedule.Entries(entries);
        return schedule;
    }

    public void setBwOrganisation(BWOrganization bwOrganisation) {
        this.bwOrganisation = bwOrganisation;
    }

    public void setState(ScheduleStateEnum state) {
        this.state = state;
    }

    /**
     * The active flag is set before the range check, so a rejected range still changes the flag
     * while the times stay the same. The return value reports whether the times were accepted.
     * dayId must be one of the BWScheduleDay IDs, since any other value gets a null entry.
     */
    public boolean updateEntry(String dayId, String start, String end, boolean active) {
        BWScheduleEntry entry = getScheduleEntry(dayId);

        entry.update(active);
        return entry.update(start, end);
    }

    /**
     * Starts from the private defaults, then sets the identity, sync value and mode given by the
     * caller.
     */
    public BWSchedule(int orgId, boolean suggested, String label, int synced, ScheduleStateEnum state) {
        this(suggested);
        this.orgId = orgId;
        this.label = label;
        this.synced = synced;
        this.state = state;
    }


    /**
     * Each incoming entry is matched by the text of its day ID, so that text must equal a
     * BWScheduleDay constant. Days that do not appear keep the defaults. For a suggested schedule
     * every supplied day is made active whatever its own flag says.
     */
    public BWSchedule(Schedule schedule, boolean suggested, ScheduleStateEnum state) {
        this(suggested);
        this.orgId = schedule.OrgId();
        this.label = schedule.Label();
        for (ScheduleEntry entry : schedule.Entries()) {
            updateEntry(entry.DayOfWeekId().toString(), entry.Start().toString(), entry.End().toString(), suggested ? true : entry.Active());
        }

        this.synced = 1;
        this.state = state;
    }
}
