package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST v1/vinli/oauth/login: the user's Vinli e-mail and password, which the backend
 * trades for a Vinli token.
 */
public class VinliLoginRequest {

    @SerializedName("email") private String email;
    @SerializedName("password") private String password;

    public VinliLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
