/*
 * Reads the update flags, the current and minimal version strings and the mandatory-update
 * timestamp from the wrapped JSON object, each with a fallback for a missing key. IsEqual compares
 * all five getter values, so two statuses parsed from differently ordered JSON text with the same
 * fields compare equal.
 */
package com.mivaren.context;

/** @hide */
public class SdkUpdateStatus extends CkBase {

    public SdkUpdateStatus(String str) {
        super(str);
    }

    public String CurrentSdkVersion() {
        return jsonObj.optString("currentSdkVersion", "");
    }

    public String MinimalSdkVersion() {
        return jsonObj.optString("minimalSdkVersion", "");
    }

    public boolean UpdateAvailable() {
        return jsonObj.optBoolean("updateAvailable", false);
    }

    public boolean UpdateMandatory() {
        return jsonObj.optBoolean("updateMandatory", false);
    }

    public long UpdateMandatoryTimeStamp() {
        return jsonObj.optLong("updateMandatoryTimeStamp", 0);
    }

    /** @hide */
    public boolean IsEqual(SdkUpdateStatus other) {
        // Missing keys read as their fallback on both sides, so two objects that both lack a key
        // still match on it.
        return UpdateAvailable() == other.UpdateAvailable() && UpdateMandatory() == other.UpdateMandatory() &&
                CurrentSdkVersion().equals(other.CurrentSdkVersion()) && MinimalSdkVersion().equals(other.MinimalSdkVersion()) &&
                UpdateMandatoryTimeStamp() == other.UpdateMandatoryTimeStamp();
    }

    @Override
    public String toString() {
        return "SdkUpdateStatus{ " + ToJsonStr() + " }";
    }
}
