/*
 * STAND-IN (Places SDK replacement): one place that matches the typed text. The texts come with
 * the matched parts marked; each getter gives them styled with the style it is handed.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    /** Marks a matched part of a text until a getter styles it. */
    public static final class Match {
    }

    private final String placeId;
    private final SpannableString fullText;
    private final SpannableString primaryText;
    private final SpannableString secondaryText;
    private final Integer distanceMeters;

    /** Made by the client: texts with their matched parts marked by Match spans. */
    public AutocompletePrediction(String placeId, SpannableString fullText, SpannableString primaryText,
                                  SpannableString secondaryText, Integer distanceMeters) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.distanceMeters = distanceMeters;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** Meters from the request's origin, or null when the request had none. */
    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    /** Name and address. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    /** The place's name. */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    /** The place's address. */
    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    private static SpannableString styled(SpannableString marked, CharacterStyle style) {
        SpannableString text = new SpannableString(marked.toString());
        if (style != null) {
            for (Match match : marked.getSpans(0, marked.length(), Match.class)) {
                text.setSpan(CharacterStyle.wrap(style), marked.getSpanStart(match), marked.getSpanEnd(match),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
