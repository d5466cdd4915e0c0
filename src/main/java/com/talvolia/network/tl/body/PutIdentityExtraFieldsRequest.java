package com.talvolia.network.tl.body;

import com.talvolia.datamodel.IdentityExtraField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of PUT v1/me/identity-field: the values the user entered, one per field config.
 */
public class PutIdentityExtraFieldsRequest {

    @SerializedName("fields") private List<IdentityExtraField> fields;

    public PutIdentityExtraFieldsRequest(List<IdentityExtraField> fields) {
        this.fields = fields;
    }
}
