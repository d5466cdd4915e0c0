/*
 * Wraps a free-text job task with a default value, an optional current value and points. A
 * non-null current value marks the task edited, which awards the points and satisfies validity.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskText;

public class BWJobTaskText extends BWJobTask {
    private final String defaultValue;
    private String currentValue;
    private final int points;

    public BWJobTaskText(JobTaskText jtt, int sectionIndex) {
        super(jtt, sectionIndex);
        defaultValue = jtt.DefaultValue();
        currentValue = jtt.CurrentValue();
        points = jtt.Points();
    }

    public String getCurrentValue() {
        return currentValue;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    @Override
    public int getPoints() {
        return isEdited() ? points : 0;
    }
    public String getValueOrDefault() {
        return isEdited() ? currentValue : defaultValue;
    }
    @Override
    public boolean isEdited() {
        // An empty string still counts as edited; only null means unedited.
        return currentValue != null;
    }

    @Override
    public boolean isValid() {
        // An unedited task is still valid when it is not required on completion.
        return isEdited() || !isRequiredOnDone();
    }

    public void setCurrentValue(String value) {
        currentValue = value;
    }
}
