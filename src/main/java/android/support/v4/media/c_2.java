package android.support.v4.media;

/**
 * The app's string-builder start that the shrinker moved into this package (no media code):
 * callers append to it and call toString.
 */
public final class c_2 {
    private c_2() {
    }

    /** A builder holding s, ready for more appends. */
    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
