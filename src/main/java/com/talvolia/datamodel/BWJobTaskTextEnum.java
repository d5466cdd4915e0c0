/*
 * Wraps a job task whose answer is one of a list of strings. A parallel points list supplies the
 * score, with entry i scoring values entry i.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskStringEnum;

import java.util.List;
import java.util.Objects;

public class BWJobTaskTextEnum extends BWJobTask {
    private final String defaultValue;
    private String currentValue;
    private final List<String> values;
    private final List<Integer> points;

    public BWJobTaskTextEnum(JobTaskStringEnum jtse, int sectionIndex) {
        super(jtse, sectionIndex);
        defaultValue = jtse.DefaultValue();
        currentValue = jtse.CurrentValue();
        values = jtse.Values();
        points = jtse.Points();
    }

    @Override
    public int getPoints() {
        // Scans for the first value equal to currentValue; if that index has no matching points
        // entry, the loop stops and 0 is returned. With values [a, b, c] and points [5, 10], "b"
        // scores 10 and "c" scores 0.
        for(int i = 0; i < values.size(); i++) {
            if(Objects.equals(currentValue, values.get(i))) {
                if(i < points.size())
                    return points.get(i);
                else
                    break;
            }
        }
        // Also reached when currentValue matches nothing, including a null currentValue when no
        // listed value is null.
        return 0;
    }

    public String getCurrentValue() {
        return currentValue;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public String getValueOrDefault() {
        return isEdited() ? currentValue : defaultValue;
    }
    public List<String> getValues() {
        return values;
    }
    
    @Override
    public boolean isEdited() {
        return currentValue != null;
    }

    @Override
    public boolean isValid() {
        return isEdited() || !isRequiredOnDone();
    }

    public void setCurrentValue(String value) {
        currentValue = value;
    }
}
