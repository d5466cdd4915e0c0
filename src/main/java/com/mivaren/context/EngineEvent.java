package com.mivaren.context;

/**
 * Engine event details.
 */
public class EngineEvent {

    /**
     * These codes are the integer event types accepted by getType. Each one must stay equal to the
     * value given to its Type constant, because getType switches on these constants, not on
     * intVal.
     */
    private static final int ENGINE_SYNCH = 0;
    private static final int DRIVES_SYNCH = 1;
    private static final int TELEMATICS_SYNCH = 2;
    private static final int LOCATIONS_SYNCH = 3;
    private static final int DIAGS_SYNCH = 4;
    private static final int TELEMATICS_RT_SYNCH = 5;
    /**
     * -1 is never produced by getType from a matching case; Unknown is only the fallback.
     */
    private static final int UNKNOWN = -1;

    /**
     * Type of the engine event
     */
    public enum Type {

        /**
         * Event type cannot be determined.
         */
        Unknown(UNKNOWN),
        /**
         * Event fired when the client has synchronized engine data.
         */
        EngineSynchronized(ENGINE_SYNCH),
        /**
         * Event fired when the client has synchronized drive data.
         */
        DrivesSynchronized(DRIVES_SYNCH),
        /**
         * Event fired when the client has synchronized telematics data.
         */
        TelematicsSynchronized(TELEMATICS_SYNCH),
        /**
         * Event fired when the client has synchronized location data.
         */
        LocationsSynchronized(LOCATIONS_SYNCH),
        /**
         * Event fired when the client has synchronized diagnostic data.
         */
        DiagSynchronized(DIAGS_SYNCH),
        /**
         * Event fired when the client has synchronized real-time telematics data.
         */
        TelematicsRTSynchronized(TELEMATICS_RT_SYNCH);

        /**
         * Holds the integer code the constant was declared with. Worked example: DiagSynchronized
         * holds 4.
         */
        private int intVal;

        Type(int intVal) {
            this.intVal = intVal;
        }

        private int intVal() {
            return intVal;
        }

        @Override
        public String toString() {
            // Names are written out instead of using name(), so a new constant without a case here
            // prints as "Unknown".
            switch (this) {
                case EngineSynchronized:
                    return "EngineSynchronized";
                case DrivesSynchronized:
                    return "DrivesSynchronized";
                case LocationsSynchronized:
                    return "LocationsSynchronized";
                case TelematicsSynchronized:
                    return "TelematicsSynchronized";
                case DiagSynchronized:
                    return "DiagSynchronized";
                case TelematicsRTSynchronized:
                    return "TelematicsRTSynchronized";
            }
            return "Unknown";
        }
    }

    /**
     * Convert an integer value of event type to the EngineEvent
     */
    public static Type getType(int eventType) {
        // Codes 0 to 5 map to their events. Any other value, including -1 or 6, yields Unknown.
        // Worked example: getType(1) is DrivesSynchronized and getType(9) is Unknown.
        switch (eventType) {
            case ENGINE_SYNCH:
                return Type.EngineSynchronized;
            case DRIVES_SYNCH:
                return Type.DrivesSynchronized;
            case TELEMATICS_SYNCH:
                return Type.TelematicsSynchronized;
            case LOCATIONS_SYNCH:
                return Type.LocationsSynchronized;
            case DIAGS_SYNCH:
                return Type.DiagSynchronized;
            case TELEMATICS_RT_SYNCH:
                return Type.TelematicsRTSynchronized;
        }
        return Type.Unknown;
    }
}
