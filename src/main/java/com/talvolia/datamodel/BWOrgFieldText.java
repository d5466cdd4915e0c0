/*
 * Holds a free-text org field's value, taken from the engine field at construction; the base class
 * keeps the shared field data.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldText;

/**
 * A free-text org field.
 */
public class BWOrgFieldText extends BWOrgField {
    private String currentValue;

    public BWOrgFieldText(OrgFieldText orgField) {
        super(orgField);
        currentValue = orgField.CurrentValue();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Accepts any string, including null or empty, and changes only this object's copy.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }
}
