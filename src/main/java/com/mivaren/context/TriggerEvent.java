/*
 * Wraps a JSON object and classifies it by its __typename field into one of three Typename values.
 */
package com.mivaren.context;

import org.json.JSONObject;

// It may be either Telematics Event or Geo Fence
public class TriggerEvent extends CkBase {
    private static final String TAG = "TriggerEvent";

    public TriggerEvent(String str) { super(str); }

    public TriggerEvent(JSONObject jsonObj) { super(jsonObj); }

    public Typename Typename() {
        Typename typename;
        String typenameStr = TypenameStr();
        // Only the exact strings "GeoFence" and "TelematicsEvent" are recognised. Anything else,
        // including the fallback for a missing key, yields unknown.
        switch (typenameStr) {
            case "GeoFence":
                typename = Typename.geoFence;
                break;

            case "TelematicsEvent":
                typename = Typename.telematicsEvent;
                break;

            default:
                typename = Typename.unknown;
        }
        return typename;
    }

    private String TypenameStr() {
        return CkBase.optString(jsonObj, "__typename", "");
    }

    public enum Typename {
        telematicsEvent,
        geoFence,
        unknown,
    }
}
