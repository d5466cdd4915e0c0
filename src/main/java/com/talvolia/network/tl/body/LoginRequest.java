package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Body of v1/identity-login: the stored username and password.
 */
public class LoginRequest {

    @SerializedName("username") private String username;
    @SerializedName("password") private String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
