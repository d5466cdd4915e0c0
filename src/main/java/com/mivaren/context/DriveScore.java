/*
 * Reads driving-score values from the JSON object held in the inherited jsonObj, returning 0, ""
 * or "0" when a key is missing. Score turns a scope, an indicator and a last-week flag into a
 * camelCase key, using the two prefix helpers for the words.
 */
package com.mivaren.context;

import java.util.Locale;

import org.json.JSONObject;

public class DriveScore extends CkBase
{
    private static final String TAG = "ScoreReport";

    private DriveScore(String jsonString) {
        super(jsonString);
    }

    public DriveScore(JSONObject json) {
        super(json);
    }

    public static enum Scope {
        COMMON,
        CITY,
        HIGHWAY
    }

    public static enum Indicator {
        TOTAL,
        COOL,
        ALERT,
        ECO,
        ACCELERATION,
        DECELERATION,
        CORNERING,
        JERK,
        SWERVE,
        PHONEHANDLING,
        SPEEDING
    }

    /**
     * Maps a scope to the word used in score keys. COMMON has none, so common scores use the bare
     * indicator name.
     */
    private String scopeToPrefix(Scope scope) {
        switch (scope) {
            case COMMON:
                return "";
            case CITY:
                return "city";
            case HIGHWAY:
                return "highway";
            default:
                return "";
        }
    }

    private String indicatorToPrefix(Indicator indicator) {
        switch (indicator) {
            case TOTAL:
                return "total";
            case COOL:
                return "cool";
            case ALERT:
                return "alert";
            case ECO:
                return "eco";
            case ACCELERATION:
                return "acceleration";
            case DECELERATION:
                return "deceleration";
            case CORNERING:
                return "cornering";
            case JERK:
                return "jerk";
            case SWERVE:
                return "swerve";
            case PHONEHANDLING:
                return "phoneHandling";
            case SPEEDING:
                return "speeding";
            default:
                return "";
        }
    }

    /**
     * Builds the key as an optional "last", then the scope word, then the indicator word,
     * capitalizing each word that is not first. For example, (COMMON, TOTAL, false) reads "total",
     * (CITY, ECO, false) reads "cityEco", (HIGHWAY, SPEEDING, true) reads "lastHighwaySpeeding"
     * and (COMMON, COOL, true) reads "lastCool". A missing or non-numeric value gives 0.
     */
    public double Score(Scope scope, Indicator indicator, boolean lastWeek)
    {
        String scopePrefix = scopeToPrefix(scope);
        // The scope word is capitalized only when "last" precedes it; COMMON has an empty prefix
        // and is skipped.
        if (lastWeek && scopePrefix.length() > 0) {
            scopePrefix = scopePrefix.substring(0, 1).toUpperCase(Locale.US) + scopePrefix.substring(1);
        }

        String indicatorPrefix = indicatorToPrefix(indicator);
        // The indicator comes first only for COMMON scope without lastWeek, which is the one case
        // where it stays lower case.
        if (scopePrefix.length() > 0 || lastWeek) {
            indicatorPrefix = indicatorPrefix.substring(0, 1).toUpperCase(Locale.US) + indicatorPrefix.substring(1);
        }

        return jsonObj.optDouble((lastWeek ? "last" : "") + scopePrefix + indicatorPrefix, 0);
    }

    public double TripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("tripDistanceMetersWeeklySum", 0);
    }

    public String Week() {
        return jsonObj.optString("week", "");
    }

    /**
     * Defaults to "0" rather than "" when the key is absent.
     */
    public String TripCategoryId() {
        return jsonObj.optString("tripCategoryId", "0");
    }
}
