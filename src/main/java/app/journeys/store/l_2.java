package app.journeys.store;

/**
 * Null checks of the shrunk build's Kotlin code (a compiler-made helper that landed in this
 * package): k fails at once when a parameter declared non-null arrives as null.
 */
public interface l_2 {

    /** Throws NullPointerException naming the parameter when value is null. */
    static void k(final Object value, final String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

}
