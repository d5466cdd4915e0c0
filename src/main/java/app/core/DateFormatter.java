package app.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.aware360.iDriveAware.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The builder and formatter are shared statics, so calls must not overlap.
 */
public final class DateFormatter {
    public static StringBuilder builder = new StringBuilder(50);
    public static Formatter formatter = new Formatter(builder, Locale.getDefault());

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
}
