package com.talvolia.datamodel;

import com.mivaren.context.OrgFieldBoolean;

/**
 * A yes/no org field; its value falls back to the configured default when the user has none.
 */
public class BWOrgFieldBoolean extends BWOrgField {
    private boolean currentValue;

    public BWOrgFieldBoolean(OrgFieldBoolean orgField) {
        super(orgField);
        currentValue = orgField.CurrentValue();
    }

    public boolean getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
    }
}
