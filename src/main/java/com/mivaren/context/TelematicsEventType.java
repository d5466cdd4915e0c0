/*
 * Lists the event kinds and converts between them and their upper-case names through two
 * overloaded eventType methods. Any string outside the six known names maps to UNKNOWN, and
 * UNKNOWN maps back to "UNKNOWN". A round trip from constant to string to constant therefore
 * returns the same constant for every value.
 */
package com.mivaren.context;

/** @hide */
public enum TelematicsEventType {
    UNKNOWN,
    ACCEL,
    BRAKE,
    LEFT,
    RIGHT,
    PHONE,
    SPEED,
    ;

    public static TelematicsEventType eventType(String type) {
        TelematicsEventType eventType;
        // Matching is exact and case-sensitive, so "speed" yields UNKNOWN. A null argument throws
        // NullPointerException, as any switch on a null String does.
        switch (type) {
            default:
                eventType = UNKNOWN;
                break;

            case "ACCEL":
                eventType = ACCEL;
                break;

            case "BRAKE":
                eventType = BRAKE;
                break;

            case "LEFT":
                eventType = LEFT;
                break;

            case "RIGHT":
                eventType = RIGHT;
                break;

            case "PHONE":
                eventType = PHONE;
                break;

            case "SPEED":
                eventType = SPEED;
                break;
        }
        return eventType;
    }

    public static String eventType(TelematicsEventType eventType) {
        String type;
        // The default branch lets the compiler treat type as definitely assigned. A null argument
        // throws NullPointerException from the enum switch.
        switch (eventType) {
            case UNKNOWN:
            default:
                type = "UNKNOWN";
                break;

            case ACCEL:
                type = "ACCEL";
                break;

            case BRAKE:
                type = "BRAKE";
                break;

            case LEFT:
                type = "LEFT";
                break;

            case RIGHT:
                type = "RIGHT";
                break;

            case PHONE:
                type = "PHONE";
                break;

            case SPEED:
                type = "SPEED";
                break;
        }
        return type;
    }
}
