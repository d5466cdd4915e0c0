/*
 * Represents one day's time window in a schedule as JSON: a short day code under dayOfWeekId,
 * start and end times as strings, and an active flag. The DayOfWeek enum converts between day
 * constants and those codes. Start() and End() rebuild Time objects from the strings on each call,
 * using "00:00" when a time is missing. equals compares day, start, end and active flag.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEntry extends CkBase
{
    private static final String TAG = "ScheduleEntry";

    /**
     * Writes into the jsonObj set up by the implicit no-argument superclass constructor. Day,
     * start and end must be non-null because toString is called on each. Times go out through
     * Time.toString and come back through new Time(String), so equality after a round trip depends
     * on those two agreeing.
     */
    public ScheduleEntry(DayOfWeek aDayOfWeek, Time aStartTime, Time aEndTime, boolean isActive)
    {
        try {
            jsonObj.put("dayOfWeekId", aDayOfWeek.toString());
            jsonObj.put("start", aStartTime.toString());
            jsonObj.put("end", aEndTime.toString());
            jsonObj.put("isActive", isActive);
        }
        catch (JSONException e) {
            Diag.w(TAG, "Failed to create ScheduleEntry", e);
        }
    }

    /**
     * An unrecognised code such as "MO" becomes SUNDAY through FromString rather than failing, and
     * a null code throws NullPointerException.
     */
    public ScheduleEntry(String dayOfWeek, Time aStartTime, Time aEndTime, boolean isActive)
    {
        this(DayOfWeek.FromString(dayOfWeek), aStartTime, aEndTime, isActive);
    }

    private ScheduleEntry(String json) { super(json); }

    public ScheduleEntry(JSONObject json) { super(json); }

    public boolean Active() { return jsonObj.optBoolean("isActive", false); }

    public Time Start() { return new Time(jsonObj.optString("start", "00:00")); }

    public Time End() { return new Time(jsonObj.optString("end", "00:00")); }

    public DayOfWeek DayOfWeekId()
    {
        // Missing or unknown codes map to SUNDAY, the same as FromString, so both must list the
        // same codes as the enum constants.
        String did = jsonObj.optString("dayOfWeekId", "");
        DayOfWeek dow;
        switch (did) {
            case "SU":
                dow = DayOfWeek.SUNDAY;
                break;
            case "M":
                dow = DayOfWeek.MONDAY;
                break;
            case "TU":
                dow = DayOfWeek.TUESDAY;
                break;
            case "W":
                dow = DayOfWeek.WEDNESDAY;
                break;
            case "TH":
                dow = DayOfWeek.THURSDAY;
                break;
            case "F":
                dow = DayOfWeek.FRIDAY;
                break;
            case "SA":
                dow = DayOfWeek.SATURDAY;
                break;
            default:
                dow = DayOfWeek.SUNDAY;
                break;
        }
        return dow;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleEntry that = (ScheduleEntry) o;
        // Enum constants are singletons, so identity comparison is exact. An entry stored with an
        // unknown code equals one stored with "SU", because both read back as SUNDAY.
        if (DayOfWeekId() != that.DayOfWeekId()) return false;
        if (!Start().equals(that.Start())) return false;
        if (!End().equals(that.End())) return false;
        if (Active() != that.Active()) return false;

        return true;
    }

    @Override
    public String toString()
    {
        // The active flag is not included in this text.
        return "ScheduleEntry{ " +
            "\n DayOfWeek: " + DayOfWeekId().toString() +
            "\n Start: " + Start().toString() +
            "\n End:   " + End().toString() +
            "\n}";
    }

    public enum DayOfWeek
    {
        /**
         * Codes vary in length: one letter for M, W and F, and two letters where days share an
         * initial (SU/SA, TU/TH).
         */
        SUNDAY("SU"), MONDAY("M"), TUESDAY("TU"), WEDNESDAY("W"), THURSDAY("TH"), FRIDAY("F"), SATURDAY("SA");

        private final String text;

        DayOfWeek(String aDayOfWeek) { text = aDayOfWeek; }

        @Override
        public String toString() { return text; }

        /**
         * Matching is exact and case-sensitive, so "su" or "" returns SUNDAY, and null throws
         * NullPointerException from equals.
         */
        public static DayOfWeek FromString(String aDayOfWeek)
        {
            if (aDayOfWeek.equals(SUNDAY.toString())) return SUNDAY;
            if (aDayOfWeek.equals(MONDAY.toString())) return MONDAY;
            if (aDayOfWeek.equals(TUESDAY.toString())) return TUESDAY;
            if (aDayOfWeek.equals(WEDNESDAY.toString())) return WEDNESDAY;
            if (aDayOfWeek.equals(THURSDAY.toString())) return THURSDAY;
            if (aDayOfWeek.equals(FRIDAY.toString())) return FRIDAY;
            if (aDayOfWeek.equals(SATURDAY.toString())) return SATURDAY;
            return SUNDAY;
        }
    }
}
