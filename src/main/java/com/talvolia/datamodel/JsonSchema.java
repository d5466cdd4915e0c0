package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The value rules of an identity field: its type, and for text a regex and a length range (a
 * maxLength of 0 means no upper limit).
 */
public class JsonSchema {

    public enum DataType {
        @SerializedName("string") typeString,
        @SerializedName("date") typeDate
    }

    @SerializedName("type") private DataType dataType;
    @SerializedName("pattern") private String pattern;
    @SerializedName("minLength") private int minLength;
    @SerializedName("maxLength") private int maxLength;

    public DataType getDataType() {
        return dataType;
    }

    public String getPattern() {
        return pattern;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
