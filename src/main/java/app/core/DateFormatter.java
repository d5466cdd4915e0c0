package app.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.aware360.iDriveAware.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The builder and formatter are shared statics, so calls must not overlap.
 */
public final class DateFormatter {
    public static StringBuilder builder = new StringBuilder(50);
    public static java.util.Formatter formatter = new java.util.Formatter(builder, Locale.getDefault());

    public static String formatDateRange(Context context, long time, TimeZone timeZone) {
        // A time of 0 means no value and shows the NA string.
        if (time == 0) {
            return context.getString(R.string.NA);
        }
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        // Shifts the instant into local wall time and then formats it as UTC. For example, 12:00
        // UTC with a +7,200,000 ms offset prints as 14:00.
        long offset = timeZone.getOffset(time) + time;
        String formatDateRange = DateUtils.formatDateRange(context, formatter, offset, offset, 131093, "UTC").toString();
        // The formatter appends into the builder, so the builder is cleared after each use.
        builder.setLength(0);
        return formatDateRange;
    }

    /** Turns a message date into the text of a chat row. */
    public interface Formatter {
        String format(Date date);
    }

    /** The patterns that format(Date, Format) knows. */
    public enum Format {
        TIME("HH:mm"),
        /** Day and month, for a date earlier this year, e.g. "14 March". */
        STRING_DAY_MONTH("d MMMM"),
        /** Day, month and year, for a date of another year, e.g. "14 March 2021". */
        STRING_DAY_MONTH_YEAR("d MMMM yyyy");

        public final String pattern;

        Format(String pattern) {
            this.pattern = pattern;
        }
    }

    /** The date in the default time zone and locale, e.g. "14:05" for TIME; "" for no date. */
    public static String format(Date date, Format format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format.pattern, Locale.getDefault()).format(date);
    }

    /** Whether both dates fall on the same calendar day in the default time zone. */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the date falls in the current calendar year. */
    public static boolean isCurrentYear(Date date) {
        if (date == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.ERA) == now.get(Calendar.ERA) && then.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }
}
