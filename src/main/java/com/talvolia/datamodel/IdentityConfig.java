package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * One identity field an organization asks its users to fill. A config without a schema is one of
 * the account's own fields (name, e-mail), not an extra field.
 */
public class IdentityConfig {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("required") private boolean required;
    @SerializedName("schema") private JsonSchema schema;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public JsonSchema getSchema() {
        return schema;
    }
}
