package util;

/**
 * String building helper left by the shrinker: finishes a builder with two more parts.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * Appends a and b to the builder and returns its text; a null part is written as "null", as
     * StringBuilder does.
     */
    public static String format(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
