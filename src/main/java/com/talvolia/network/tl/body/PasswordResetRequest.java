/*
 * Holds the username for a password reset request, which Gson writes under the "username" key.
 */
package com.talvolia.network.tl.body;

import app.util.StringUtils;

import com.google.gson.annotations.SerializedName;

public class PasswordResetRequest {

    @SerializedName("username") private String username;

    public PasswordResetRequest(String username) {
        // A username that StringUtils.isEmpty reports as empty is not stored, so the field stays
        // null.
        if (!StringUtils.isEmpty(username)) {
            this.username = username;
        }
    }

    public String getUsername() {
        return username;
    }
}
