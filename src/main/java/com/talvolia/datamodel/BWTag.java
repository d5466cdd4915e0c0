package com.talvolia.datamodel;

import android.graphics.Color;

import com.mivaren.context.Tag;

/**
 * A label on a job. Tags carry no color of their own, so each value gets a stable chip color of
 * its own (the same text always shows in the same color, and stays readable under white text).
 */
public class BWTag {
    private String value;

    public BWTag(Tag tag) {
        value = tag.Value();
    }

    public String getValue() {
        return value;
    }

    public int getColor() {
        float hue = Math.abs((value == null ? 0 : value.hashCode()) % 360);
        return Color.HSVToColor(new float[]{hue, 0.6f, 0.7f});
    }
}
