/*
 * Wraps a numeric job task with a default value, an optional current value and points.
 * Double.MAX_VALUE stands for "unset" in getCurrentValue, and getValueString maps it back to an
 * empty string.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.JobTaskNumber;

public class BWJobTaskNumber extends BWJobTask {

    private final double defaultValue;
    private Double currentValue;
    private final int points;

    /**
     * Null and Double.MAX_VALUE both render as empty, so the sentinel from getCurrentValue is
     * never displayed. For example, 2.5 renders as "2.5".
     */
    public static String getValueString(final Context context, final Double value) {
        if(value == null || value == Double.MAX_VALUE)
            return "";
        else
            return String.valueOf(value);
    }

    public BWJobTaskNumber(JobTaskNumber jtn, int sectionIndex) {
        super(jtn, sectionIndex);
        defaultValue = jtn.DefaultValue();
        currentValue = jtn.CurrentValue();
        points = jtn.Points();
    }

    public double getCurrentValue() {
        // An unset value yields Double.MAX_VALUE rather than null.
        return currentValue != null ? currentValue : Double.MAX_VALUE;
    }
    public double getDefaultValue() {
        return defaultValue;
    }
    @Override
    public int getPoints() {
        return isEdited() ? points : 0;
    }
    public double getValueOrDefault() {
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
     * Passing null clears the edit: isEdited becomes false and points drop to 0.
     */
    public void setCurrentValue(Double currentValue) {
        this.currentValue = currentValue;
    }
}
