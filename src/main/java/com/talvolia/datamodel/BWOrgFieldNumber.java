/*
 * Holds a numeric org field's value, taken from the engine field at construction; the base class
 * keeps the shared field data.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldNumber;

/**
 * A numeric org field.
 */
public class BWOrgFieldNumber extends BWOrgField {
    private double currentValue;

    public BWOrgFieldNumber(OrgFieldNumber orgField) {
        super(orgField);
        currentValue = orgField.CurrentValue();
    }

    public double getCurrentValue() {
        return currentValue;
    }

    /**
     * Changes only this object's copy and does no range check.
     */
    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }
}
