package app.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times of day and durations as the screens show them. Work hours are stored as "HH:mm" (24 h,
 * two digits each, as com.mivaren.context.Time reads them) and shown in the device's 12 or 24
 * hour format; the labels that show them are read back with parse, so both forms are accepted.
 */
public final class TimeFormatter {
    /** hour, separator, two-digit minute, then an optional AM/PM marker (any space kind before it). */
    private static final Pattern TIME = Pattern.compile("^[\\s\\u00a0\\u202f]*(\\d{1,2})[:.](\\d{2})[\\s\\u00a0\\u202f]*(\\S*)[\\s\\u00a0\\u202f]*$");

    private TimeFormatter() {
    }

    /**
     * The hour and minute of a time in either form ("14:05", "2:05 PM"), under the keys "hour" and
     * "minute"; null when the text is no time of day.
     */
    private static HashMap<String, Integer> parseOrNull(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TIME.matcher(text);
        if (!m.matches()) {
            return null;
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        String marker = m.group(3).toLowerCase(Locale.ROOT);
        if (!marker.isEmpty()) {
            String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
            boolean am = marker.startsWith("a") || marker.equals(amPm[0].toLowerCase(Locale.ROOT));
            boolean pm = marker.startsWith("p") || marker.equals(amPm[1].toLowerCase(Locale.ROOT));
            // A 12-hour clock runs 12, 1 .. 11: 12 AM is 00 and 12 PM is 12.
            if ((!am && !pm) || hour < 1 || hour > 12) {
                return null;
            }
            hour = hour % 12 + (pm ? 12 : 0);
        }
        if (hour > 23 || minute > 59) {
            return null;
        }
        HashMap<String, Integer> result = new HashMap<>();
        result.put("hour", hour);
        result.put("minute", minute);
        return result;
    }

    /** Like parseOrNull, but text that is no time (an empty label) gives 00:00, where a picker opens. */
    public static HashMap<String, Integer> parse(String text) {
        HashMap<String, Integer> result = parseOrNull(text);
        if (result == null) {
            result = new HashMap<>();
            result.put("hour", 0);
            result.put("minute", 0);
        }
        return result;
    }

    /** A time in either form as the stored "HH:mm"; null when it is no time of day. */
    public static String normalizeTime(String text) {
        HashMap<String, Integer> t = parseOrNull(text);
        return t == null ? null : String.format(Locale.US, "%02d:%02d", t.get("hour"), t.get("minute"));
    }

    /** True when both are times of day and start comes before end (work hours within one day). */
    public static boolean isValidRange(String start, String end) {
        HashMap<String, Integer> s = parseOrNull(start);
        HashMap<String, Integer> e = parseOrNull(end);
        if (s == null || e == null) {
            return false;
        }
        return s.get("hour") * 60 + s.get("minute") < e.get("hour") * 60 + e.get("minute");
    }

    /** The time in the device's format, e.g. "14:05" or "2:05 PM". */
    public static String formatTime(int hourOfDay, int minute, Context context) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        return android.text.format.DateFormat.getTimeFormat(context).format(cal.getTime());
    }

    /** A stored (or shown) time in the device's format; "" when there is none. */
    public static String formatTime(String time, Context context) {
        HashMap<String, Integer> t = parseOrNull(time);
        return t == null ? "" : formatTime(t.get("hour"), t.get("minute"), context);
    }

    public static String format(String time, Context context) {
        return formatTime(time, context);
    }

    /** A duration in milliseconds, rounded to the minute: "45 min" or "1 h 5 min". */
    public static String formatDuration(Context context, long millis) {
        long minutes = Math.round(millis / 60000.0);
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    /** Today at the stored time ("HH:mm"), seconds cleared; null when it is no time of day. */
    public static Calendar parseTime(String time) {
        HashMap<String, Integer> t = parseOrNull(time);
        if (t == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, t.get("hour"));
        cal.set(Calendar.MINUTE, t.get("minute"));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static long toMillis(Calendar time) {
        return time.getTimeInMillis();
    }

    /** The instant of time's hour and minute on day's date (in day's time zone). */
    public static long timeOnDay(Calendar day, Calendar time) {
        Calendar cal = (Calendar) day.clone();
        cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
