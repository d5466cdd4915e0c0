package com.mivaren.util;

import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time zones as the engine's JSON writes them: a fixed offset such as "GMT+02:00" (a zone id such
 * as "Europe/Paris", or an ISO offset "+02:00", is read too). Zones are handed out as fixed-offset
 * SimpleTimeZones, taken at the instant the value applies to.
 */
public class TZ {

    /**
     * The zone of `tz` at the instant `asOfMs`, as a fixed offset. Text that names no zone (null,
     * empty or unknown) gives the device's zone at that instant.
     */
    public static SimpleTimeZone ParseTz(String tz, long asOfMs) {
        TimeZone zone = ParseTzIfExist(tz);
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        return new SimpleTimeZone(zone.getOffset(asOfMs), zone.getID());
    }

    /** The zone that `tz` names, or null when it names none. */
    public static TimeZone ParseTzIfExist(String tz) {
        if (tz == null || tz.isEmpty()) {
            return null;
        }
        String id = (tz.startsWith("+") || tz.startsWith("-")) ? "GMT" + tz : tz;
        TimeZone zone = TimeZone.getTimeZone(id);
        // getTimeZone answers GMT for an id it does not know.
        if (zone.getID().equals("GMT") && !id.equals("GMT") && !id.equals("GMT+00:00") && !id.equals("GMT-00:00")) {
            return tz.equals("UTC") || tz.equals("Z") ? TimeZone.getTimeZone("UTC") : null;
        }
        return zone;
    }

    /** The offset of `tz` now, e.g. "GMT+02:00" for Paris in summer. */
    public static String ToSvrFmt(TimeZone tz) {
        int minutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /** Same text as ToSvrFmt; for the fixed zones of activities it is their one offset. */
    public static String TzToStr(TimeZone tz) {
        return ToSvrFmt(tz);
    }
}
