package app.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

/**
 * String checks and fallbacks shared by the screens and services, and the JSON form in which
 * lists and objects are stored (lower-case, underscore-separated field names, the naming that the
 * readers of those columns and preferences parse with).
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" and text of white space only. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** s, or def when s is null or empty (a value shown as "N/A" when it is missing). */
    public static String valueOrDefault(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    /** s, or def when s is null. */
    public static String nullToDefault(String s, String def) {
        return s == null ? def : s;
    }

    /** The JSON of any object, with the field naming that the stored objects are read back with. */
    public static String toJson(Object o) {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .toJson(o);
    }

    /** A list (or list-like object) as JSON for one database column; null stays null. */
    public static String serializeList(Object list) {
        return list == null ? null : toJson(list);
    }
}
