/*
 * Maps the two distance units to and from integer codes: 0 for IMPERIAL, 1 for METRIC.
 */
package app.core;

/**
 * Represents a distance unit
 */
public enum DistanceUnit {
    IMPERIAL,
    METRIC;

    public static DistanceUnit fromInteger(int intVal) {
        switch (intVal) {
            case 0:
                return IMPERIAL;
            case 1:
                return METRIC;
            // Any other code, such as 2 or -1, falls back to IMPERIAL, so fromInteger never
            // returns null.
            default:
                return IMPERIAL;
        }
    }

    public int toInteger() {
        switch (this) {
            case METRIC:
                return 1;
            case IMPERIAL:
            default:
                return 0;
        }
    }
}
