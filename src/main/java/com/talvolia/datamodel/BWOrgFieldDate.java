package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.OrgFieldDate;

/**
 * A date org field, in epoch milliseconds; 0 means no date.
 */
public class BWOrgFieldDate extends BWOrgField {
    private long currentValue;

    /**
     * Shown the same way as a job task's date: empty for 0.
     */
    public static String getValueString(Context context, long value) {
        return BWJobTaskDate.getValueString(context, value);
    }

    public BWOrgFieldDate(OrgFieldDate orgField) {
        super(orgField);
        currentValue = orgField.CurrentValue();
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }
}
