package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Shortcuts for setting Crashlytics custom keys and the user id.
 */
public final class CrashReporter {

    public static void setCrashKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * The int id is sent as a decimal string, e.g. 42 becomes "42".
     */
    public static void setUserId(int user) {
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(user));
    }

}
