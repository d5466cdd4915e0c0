package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The user's value for one identity field config: a date (epoch milliseconds) or a text, the other
 * one left out of the JSON.
 */
public class IdentityExtraField {

    @SerializedName("identityFieldConfigId") private int identityFieldConfigId;
    @SerializedName("timeStampValue") private Long timeStampValue;
    @SerializedName("stringValue") private String stringValue;

    public IdentityExtraField(int identityFieldConfigId, long timeStampValue) {
        this.identityFieldConfigId = identityFieldConfigId;
        this.timeStampValue = timeStampValue;
    }

    public IdentityExtraField(int identityFieldConfigId, String stringValue) {
        this.identityFieldConfigId = identityFieldConfigId;
        this.stringValue = stringValue;
    }

    public int getIdentityFieldConfigId() {
        return identityFieldConfigId;
    }

    /**
     * 0 when the field holds a text.
     */
    public long getTimeStampValue() {
        return timeStampValue != null ? timeStampValue : 0;
    }

    public String getStringValue() {
        return stringValue;
    }
}
