/*
 * Fills a lookup table, once when the class is loaded, that turns a TelematicsEventType into the
 * numbers 1 to 6. The order is ACCEL, BRAKE, LEFT, RIGHT, SPEED, PHONE.
 */
package app.ui2;

import com.mivaren.context.TelematicsEventType;

// Maps TelematicsEventType ordinals to the case numbers of an enum switch.
public final class TelematicsEventOrdinals {

    /**
     * Sized by the enum's current count, indexed by ordinal; any constant not listed below keeps
     * the default 0.
     */
    public static final int[] $SwitchMap$com$mivaren$context$TelematicsEventType = new int[TelematicsEventType.values().length];

    static {
        // Each entry has its own guard, so a constant that does not exist at run time leaves that
        // one entry at 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.ACCEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.BRAKE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.SPEED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivaren$context$TelematicsEventType[TelematicsEventType.PHONE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
