package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT v1/me/identity. A null field is left out of the JSON and keeps the stored value.
 */
public class PutMyIdentityRequest {

    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("middleName") private String middleName;
    @SerializedName("email") private String email;
    @SerializedName("username") private String username;
    @SerializedName("password") private String password;

    public PutMyIdentityRequest(String firstName, String lastName, String middleName, String email, String username) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.email = email;
        this.username = username;
    }

    /** A new password for the account; null keeps the stored one. */
    public void setPassword(String password) {
        this.password = password;
    }
}
