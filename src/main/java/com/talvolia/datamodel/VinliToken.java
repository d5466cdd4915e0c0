package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The Vinli access token the backend keeps for the user. The app only stores it.
 */
public class VinliToken {

    @SerializedName("accessToken") private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
