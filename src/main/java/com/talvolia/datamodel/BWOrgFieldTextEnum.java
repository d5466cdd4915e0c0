package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldStringEnum;

import java.util.List;

/**
 * An org field whose text is one of a fixed list of values.
 */
public class BWOrgFieldTextEnum extends BWOrgField {
    private String currentValue;
    private List<String> values;

    public BWOrgFieldTextEnum(OrgFieldStringEnum orgField) {
        super(orgField);
        currentValue = orgField.CurrentValue();
        values = orgField.Values();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public List<String> getValues() {
        return values;
    }
}
