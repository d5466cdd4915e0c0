package com.mivaren.context;

import org.json.JSONException;

/**
 * The device as the engine registers it: its push token (Engine.SetPushToken).
 */
public class Device extends CkBase {
    private static final String TAG = "Device";

    public Device(String pushToken) {
        super();
        try {
            jsonObj.put("pushToken", pushToken);
        } catch (JSONException e) {
            Diag.w(TAG, "Exception in ctor", e);
        }
    }
}
