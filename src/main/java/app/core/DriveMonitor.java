/*
 * Keeps the drive monitoring mode in preferences as a MonitorMode ordinal and answers questions
 * about it. syncManualDetection must run first, because it sets the static settings store that
 * setMode and currentMode use. currentMode reports MANUAL whenever the data collector is enabled,
 * whatever value is stored. The is... helpers classify a given mode without touching storage.
 */
package app.core;

import android.content.Context;

import app.settings.store.MivarenPrefs;
import app.settings.store.LongStore;

public final class DriveMonitor {

    public static LongStore settings;

    /**
     * Modes are stored by ordinal, so reordering or inserting constants changes what already saved
     * values mean.
     */
    public enum MonitorMode {
        AUTOMATIC,
        MANUAL,
        UNMONITORED,
        AUTOMATIC_FORCED,
        MANUAL_FORCED,
        UNMONITORED_FORCED,
        MUTED,
        MUTED_FORCED
    }

    public static void setMode(MonitorMode mode) {
        ((MivarenPrefs) settings).putInt("keyEngineMonitoringMode", mode.ordinal());
    }

    public static MonitorMode currentMode(Context context) {

        MonitorMode result;

        if (Config.isDataCollectorEnabled(context)) {
            result = MonitorMode.MANUAL;
        } else {
            // Indexes values() with the saved int, which defaults to AUTOMATIC's ordinal 0 when
            // nothing is stored.
            result = MonitorMode.values()[((MivarenPrefs) settings).preferences.getInt("keyEngineMonitoringMode", MonitorMode.AUTOMATIC.ordinal())];
        }

        return result;
    }

    /**
     * Returns text equal to the mode constant's own name.
     */
    public static String modeName(Context context) {
        String result = "";

        MonitorMode mode = currentMode(context);

        switch (mode) {
            case AUTOMATIC:
                result = "AUTOMATIC";
                break;
            case AUTOMATIC_FORCED:
                result = "AUTOMATIC_FORCED";
                break;
            case MANUAL:
                result = "MANUAL";
                break;
            case MANUAL_FORCED:
                result = "MANUAL_FORCED";
                break;
            case UNMONITORED:
                result = "UNMONITORED";
                break;
            case MUTED:
                result = "MUTED";
                break;
            case UNMONITORED_FORCED:
                result = "UNMONITORED_FORCED";
                break;
            case MUTED_FORCED:
                result = "MUTED_FORCED";
                break;

        }

        return result;
    }

    /**
     * Only plain UNMONITORED is excluded, so UNMONITORED_FORCED, MUTED and the other modes count
     * as not unmonitored.
     */
    public static boolean isNotUnmonitored(MonitorMode mode) {
        return mode != DriveMonitor.MonitorMode.UNMONITORED;
    }

    /**
     * True only for the automatic and manual modes, forced or not. The unmonitored and muted modes
     * return false.
     */
    public static boolean isMonitored(MonitorMode mode) {
        switch (mode) {
            case AUTOMATIC:
            case AUTOMATIC_FORCED:
            case MANUAL:
            case MANUAL_FORCED:
                return true;
            default:
                return false;
        }
    }

    public static boolean isManualMode(MonitorMode mode) {
        return (mode == MonitorMode.MANUAL) || (mode == MonitorMode.MANUAL_FORCED);
    }

    private static final String manualKey = "keyManualDriveDetection";

    /**
     * When the boolean key exists, true maps to MANUAL and false to AUTOMATIC. The key is then
     * removed, so later calls keep whatever mode has been set since.
     */
    public static void syncManualDetection(Context context) {
        settings = MivarenPrefs.getInstance(context);

        if (((MivarenPrefs) settings).contains(manualKey)) {
            boolean manualDrivingDetection = ((MivarenPrefs) settings).getBoolean(manualKey, false);

            if (manualDrivingDetection) {
                DriveMonitor.setMode(DriveMonitor.MonitorMode.MANUAL);
            } else {
                DriveMonitor.setMode(DriveMonitor.MonitorMode.AUTOMATIC);
            }

            ((MivarenPrefs) settings).remove(manualKey);
        }
    }
}
