/*
 * STAND-IN for the Google Places SDK (its client asks Google's servers, which no run may reach).
 * A small replacement with the members the journey planner calls: the client matches the typed
 * text against the addresses of places.txt beside this file (AddressBook) and looks places up by
 * their id there, so different text gives different predictions.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** Throws IllegalStateException before initialize, as the SDK does. */
    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new AddressBook();
    }
}
