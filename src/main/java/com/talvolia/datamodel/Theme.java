/*
 * Holds an organization's branding as Gson reads it from JSON. Each field takes the value of the
 * JSON key named in its SerializedName annotation, and each getter returns that string unchanged,
 * or null when the key was absent. The class has no setters and no constructor of its own, so its
 * values come only from deserialization.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * An organization's branding: texts, links, image URLs and colors. Colors are Color.parseColor
 * strings such as "#RRGGBB"; a null or empty field keeps the app's own value. Stored whole under
 * the pref keyTheme through Gson.
 */
public class Theme {

    /**
     * Each SerializedName key must match the JSON key in the backend answer and in the stored
     * pref. If one key is renamed here, that field reads back null from existing JSON.
     */
    @SerializedName("appName") private String appName;
    @SerializedName("privacyPolicyURL") private String privacyPolicyURL;
    @SerializedName("termsOfServiceURL") private String termsOfServiceURL;
    @SerializedName("supportEmail") private String supportEmail;
    @SerializedName("logoURL") private String logoURL;
    @SerializedName("landingLogoURL") private String landingLogoURL;
    @SerializedName("landingURL") private String landingURL;
    /**
     * The color getters return the raw string with no parsing or validation, so a malformed value
     * is caught only where Color.parseColor is called on it.
     */
    @SerializedName("primaryColor") private String primaryColor;
    @SerializedName("secondaryColor") private String secondaryColor;
    @SerializedName("accent1Color") private String accent1Color;
    @SerializedName("accent2Color") private String accent2Color;
    @SerializedName("accent3Color") private String accent3Color;
    @SerializedName("landingColor") private String landingColor;

    public String getAppName() {
        return appName;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public String getTermsOfServiceURL() {
        return termsOfServiceURL;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getLandingLogoURL() {
        return landingLogoURL;
    }

    public String getLandingURL() {
        return landingURL;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getAccent1Color() {
        return accent1Color;
    }

    public String getAccent2Color() {
        return accent2Color;
    }

    public String getAccent3Color() {
        return accent3Color;
    }

    public String getLandingColor() {
        return landingColor;
    }
}
