/*
 * Wraps a date job task, storing its default value, optional current value and points, with dates
 * held as epoch-millisecond longs. A task counts as edited once a current value exists, and both
 * points and validity follow from that.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivaren.context.JobTaskDate;

public class BWJobTaskDate extends BWJobTask {
    private final long defaultValue;
    private Long currentValue;
    private final int points;
    /**
     * Zero is read as "no date" and yields an empty string. Any other value is formatted with
     * year, abbreviated month, date and time.
     */
    public static String getValueString(final Context context, final long value) {
        if(value == 0)
            return "";
        else
            return DateUtils.formatDateTime(context, value,
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME |
                            DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
    }

    public BWJobTaskDate(JobTaskDate jtd, int sectionIndex) {
        super(jtd, sectionIndex);
        defaultValue = jtd.DefaultValue();
        currentValue = jtd.CurrentValue();
        points = jtd.Points();
    }

    public Long getCurrentValue() {
        return currentValue;
    }
    public long getDefaultValue() {
        return defaultValue;
    }
    @Override
    public int getPoints() {
        return isEdited() ? points : 0;
    }
    
    public long getValueOrDefault() {
        // Unboxing currentValue is safe here because isEdited has already confirmed it is
        // non-null.
        return isEdited() ? currentValue : defaultValue;
    }
    @Override
    public boolean isEdited() {
        return currentValue != null;
    }

    @Override
    public boolean isValid() {
        return isEdited() || !isRequiredOnDone();
    }

    /**
     * The long is boxed on assignment, so after any call the task reports edited. This setter
     * cannot clear the value.
     */
    public void setCurrentValue(long value) {
        currentValue = value;
    }
}
