package com.talvolia.network.tl.body;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * Error body the backend sends with a non-2xx status: {"message": "..."}.
 */
public class ErrorResponse {

    @SerializedName("message") private String message;

    /**
     * Never null: a missing, empty or unreadable body gives a response without a message, so the
     * client falls back to its generic network error text.
     */
    public static ErrorResponse fromJson(String json) {
        ErrorResponse response = null;
        if (json != null) {
            try {
                response = new Gson().fromJson(json, ErrorResponse.class);
            } catch (JsonParseException ignored) {
            }
        }
        return response != null ? response : new ErrorResponse();
    }

    public String getMessage() {
        return message;
    }
}
