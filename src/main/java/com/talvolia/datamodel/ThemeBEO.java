package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the v1/me/theme answer; the theme is null when the organization has none.
 */
public class ThemeBEO {

    @SerializedName("theme") private Theme theme;

    public Theme getTheme() {
        return theme;
    }
}
