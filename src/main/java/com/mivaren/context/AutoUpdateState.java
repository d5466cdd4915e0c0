/*
 * Keeps the state of an SDK auto-update attempt as one JSON string in the shared preferences from
 * ContextService.prefs. getInstance parses that string and falls back to an empty state (no
 * version, zero attempts, unlocked) when it is missing or unreadable. Each mutating method changes
 * the in-memory fields and then writes the whole object back, so a later getInstance sees the
 * change. For a given version, a new attempt is counted at most once per 36-hour window and never
 * while that version is locked.
 */
package com.mivaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class AutoUpdateState {
    // Keys
    private static final String KEY_AUTO_UPDATE_STATE_V2 = "KEY_AUTO_UPDATE_STATE_V2";
    private static final String KEY_NEW_SDK_VERSION = "KEY_NEW_SDK_VERSION";
    private static final String KEY_ATTEMPT_COUNT = "KEY_ATTEMPT_COUNT";
    private static final String KEY_ATTEMPT_TIMESTAMP = "KEY_ATTEMPT_TIMESTAMP";
    private static final String KEY_ATTEMPT_LOCKED = "KEY_ATTEMPT_LOCKED";

    // 36 hours = 1.5 days
    private static final long ATTEMPT_EXPIRATION_TIMESTAMP = (long) 36 * 60 * 60 * 1000;

    private String newSdkVersion;
    private int attemptCount;
    private long attemptTimestamp;
    private boolean locked;
    private SharedPreferences prefs;

    private AutoUpdateState(SharedPreferences prefs, String newSdkVersion, int attemptCount, long attemptTimestamp, boolean locked) {
        this.newSdkVersion = newSdkVersion;
        this.attemptCount = attemptCount;
        this.attemptTimestamp = attemptTimestamp;
        this.locked = locked;
        this.prefs = prefs;
    }

    private static AutoUpdateState deserialize(SharedPreferences prefs) {
        // A missing string, or any of the four keys absent or of the wrong type, ends in
        // JSONException and a null return, which getInstance replaces with the default state.
        String state = prefs.getString(KEY_AUTO_UPDATE_STATE_V2, "");
        try {
            JSONObject json = new JSONObject(state);
            String newSdkVersion = json.getString(KEY_NEW_SDK_VERSION);
            int attemptCount = json.getInt(KEY_ATTEMPT_COUNT);
            long attemptTimestamp = json.getLong(KEY_ATTEMPT_TIMESTAMP);
            boolean locked = json.getBoolean(KEY_ATTEMPT_LOCKED);
            return new AutoUpdateState(prefs, newSdkVersion, attemptCount, attemptTimestamp, locked);
        } catch (JSONException e) {
            return null;
        }
    }

    public static AutoUpdateState getInstance(Context context) {
        SharedPreferences prefs = ContextService.prefs(context);
        AutoUpdateState instance = deserialize(prefs);
        if (instance == null) {
            // The default version is empty, so the first updateAttempt with a non-empty version
            // takes the reset branch and starts counting from zero.
            instance = new AutoUpdateState(prefs, "", 0, 0, false);
        }

        return instance;
    }

    private void saveInstance() {
        String state = serialize();
        // serialize returns an empty string when it fails, and skipping the write then keeps the
        // last stored state instead of wiping it.
        if (!state.isEmpty()) {
            prefs.edit().putString(KEY_AUTO_UPDATE_STATE_V2, state).apply();
        }
    }

    private String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_NEW_SDK_VERSION, newSdkVersion)
                    .put(KEY_ATTEMPT_COUNT, attemptCount)
                    .put(KEY_ATTEMPT_TIMESTAMP, attemptTimestamp)
                    .put(KEY_ATTEMPT_LOCKED, locked);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    //region Attempt Management

    public void lockAttempt() {
        // A zero timestamp makes attemptExpired true, but updateAttempt still refuses to count
        // while locked. The lock holds until a different version arrives or removeAttempt runs.
        attemptTimestamp = 0;
        locked = true;
        saveInstance();
    }

    public void removeAttempt() {
        newSdkVersion = "";
        attemptCount = 0;
        attemptTimestamp = 0;
        locked = false;
        saveInstance();
    }

    public void updateAttempt(String newSdkVersion) {
        // For the same version, the count rises only when the window has expired and the version
        // is unlocked; otherwise the method returns without saving. Example: version stored with
        // count 1 at hour 0; a call at hour 40 makes it 2 and restamps; a call at hour 41 changes
        // nothing.
        if (this.newSdkVersion.equals(newSdkVersion)) {
            // If the timestamp has expired,
            // increase attempt count by 1,
            // and update timestamp.
            if (attemptExpired() && !attemptLocked(newSdkVersion)) {
                attemptCount++;
            } else {
                return;
            }
        } else {
            this.newSdkVersion = newSdkVersion;
            attemptCount = 0;
            locked = false;
        }
        // Both the counting path and the new-version path restamp, which opens a fresh 36-hour
        // window.
        attemptTimestamp = System.currentTimeMillis();
        saveInstance();
    }

    public int attemptCount() {
        return attemptCount;
    }

    public boolean attemptExpired() {
        // The test is strictly greater, so expiry starts 1 ms after 36 hours. With a zero
        // timestamp (the default, or after lockAttempt) it is true for any current clock.
        return (System.currentTimeMillis() - attemptTimestamp) > ATTEMPT_EXPIRATION_TIMESTAMP;
    }

    public boolean attemptLocked(String newSdkVersion) {
        // The lock applies only to the version stored when it was set; any other version reads as
        // unlocked.
        return this.newSdkVersion.equals(newSdkVersion) && locked;
    }

    //endregion
}
