/*
 * Read-only view of an alarm rule's JSON: id, name, activity flags, an audio file built from the
 * audioFileAndroid object and a nested Condition built from conditionTelematicsEvent. The
 * constructors are private or package-private, so instances come only from code in this package.
 * The nested objects are rebuilt from the JSON on every call rather than cached.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

public class TelematicsAlarmRule extends CkBase {

    private static final String TAG = "TelematicsAlarmRule";

    private TelematicsAlarmRule() {
        super();
    }
    private TelematicsAlarmRule(String str) {
        super(str);
    }
    /** The engine makes the rules of the user's fleets from their JSON. */
    TelematicsAlarmRule(JSONObject json) {
        super(json);
    }

    public long getId() {
        return jsonObj.optLong("id", 0);
    }

    public File getAudioFile() {
        try {
            // getJSONObject throws when the key is missing or is not an object. The exception is
            // swallowed and a File from the no-arg constructor is returned, so callers never get
            // null.
            return new File(jsonObj.getJSONObject("audioFileAndroid"));
        } catch (JSONException ignore) { }
        return new File();
    }

    public Condition getCondition() {
        try {
            return new Condition(jsonObj.getJSONObject("conditionTelematicsEvent"));
        } catch (JSONException ignore) { }
        return new Condition();
    }

    public String getName() {
        return CkBase.optString(jsonObj, "name", "");
    }

    public boolean isAlertActive() {
        return jsonObj.optBoolean("isAlertActive", false);
    }

    public boolean isAlertDriver() {
        return jsonObj.optBoolean("isAlertDriver", false);
    }

    public boolean isActive() {
        return jsonObj.optBoolean("isActive", false);
    }


    /**
     * Reads the event type, minimum duration, minimum threshold and real-time flag of the rule's
     * trigger. All constructors are private, so only the enclosing rule creates it.
     */
    public static class Condition extends CkBase {

        private Condition() {
            super();
        }
        private Condition(String str) {
            super(str);
        }
        private Condition(JSONObject json) {
            super(json);
        }

        public long getMinDurMs() {
            return jsonObj.optLong("telematicsEventDurMsMin", 0);
        }

        public boolean isRealTime() {
            // Unlike the other flags in this file, a missing key reads as real-time (true).
            return jsonObj.optBoolean("telematicsEventIsRealTime", true);
        }

        public double getMinThreshold() {
            return jsonObj.optDouble("telematicsEventThresholdMin", 0);
        }

        public TelematicsEventType getType() {
            // An id matching none of the enum's names, including the empty fallback, yields
            // UNKNOWN.
            return TelematicsEventType.eventType(CkBase.optString(jsonObj, "telematicsEventTypeId", ""));
        }
    }
}
