package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the identity register and login calls: the consumer id and the session token that
 * later calls send as the bare Authorization header.
 */
public class Authentication {

    @SerializedName("id") private int id;
    @SerializedName("token") private String token;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
