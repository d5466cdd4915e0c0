/*
 * Converts between three forms of a weekday: Calendar-style numbers from 1 = Sunday to 7 =
 * Saturday, short string IDs, and localised day names from resources. nextScheduleDayString steps
 * through the week in a cycle. BWSchedule uses these IDs as keys for its seven entries. A number
 * or ID that is not recognised gives an empty string from all three methods.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;

public class BWScheduleDay {
    public static final int DAY_OF_WEEK_SUNDAY = 1;
    public final static String SUNDAY = "SU";
    public static final int DAY_OF_WEEK_MONDAY = 2;
    public final static String MONDAY = "M";
    public static final int DAY_OF_WEEK_TUESDAY = 3;
    public final static String TUESDAY = "TU";
    public static final int DAY_OF_WEEK_WEDNESDAY = 4;
    public final static String WEDNESDAY = "W";
    public static final int DAY_OF_WEEK_THURSDAY = 5;
    public final static String THURSDAY = "TH";
    public static final int DAY_OF_WEEK_FRIDAY = 6;
    public final static String FRIDAY = "F";
    public static final int DAY_OF_WEEK_SATURDAY = 7;
    public final static String SATURDAY = "SA";


    /**
     * Looks up the resource string for the ID, and any ID that is not recognised gives "".
     */
    public static String getScheduleDayString(Context context, String dayId) {
        switch (dayId) {
            case MONDAY:
                return context.getResources().getString(R.string.monday);
            case TUESDAY:
                return context.getResources().getString(R.string.tuesday);
            case WEDNESDAY:
                return context.getResources().getString(R.string.wednesday);
            case THURSDAY:
                return context.getResources().getString(R.string.thursday);
            case FRIDAY:
                return context.getResources().getString(R.string.friday);
            case SATURDAY:
                return context.getResources().getString(R.string.saturday);
            case SUNDAY:
                return context.getResources().getString(R.string.sunday);

        }

        return "";
    }


    /**
     * Example: 6 gives "F". Values outside 1 to 7 give "".
     */
    public static String getScheduleDayId(int dayOfWeek) {
        switch (dayOfWeek) {
            case DAY_OF_WEEK_SUNDAY:
                return SUNDAY;
            case DAY_OF_WEEK_MONDAY:
                return MONDAY;
            case DAY_OF_WEEK_TUESDAY:
                return TUESDAY;
            case DAY_OF_WEEK_WEDNESDAY:
                return WEDNESDAY;
            case DAY_OF_WEEK_THURSDAY:
                return THURSDAY;
            case DAY_OF_WEEK_FRIDAY:
                return FRIDAY;
            case DAY_OF_WEEK_SATURDAY:
                return SATURDAY;
            default:
                return "";
        }
    }

    /**
     * Saturday wraps to Sunday, so starting from any valid ID and calling this seven times returns
     * to that same ID.
     */
    public static String nextScheduleDayString(String dayId) {
        switch (dayId) {
            case SUNDAY:
                return MONDAY;
            case MONDAY:
                return TUESDAY;
            case TUESDAY:
                return WEDNESDAY;
            case WEDNESDAY:
                return THURSDAY;
            case THURSDAY:
                return FRIDAY;
            case FRIDAY:
                return SATURDAY;
            case SATURDAY:
                return SUNDAY;
            default:
                return "";
        }
    }
}
