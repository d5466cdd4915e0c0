package androidx.appcompat.widget;

/**
 * The app's string joins that the shrinker moved into this package (not appcompat code), used to
 * build SQL selections and cache keys.
 */
public final class b0_2 {
    private b0_2() {
    }

    /** prefix followed by the number, e.g. ("suggested = ", 1) gives "suggested = 1". */
    public static String a(String prefix, int value) {
        return prefix + value;
    }

    /** The three parts joined, e.g. ("CAST(", "x", " AS INT)") gives "CAST(x AS INT)". */
    public static String d(String first, String second, String third) {
        return first + second + third;
    }
}
