/*
 * Holds one week of LAFARGE-type personal results as floats, together with a distance and a trip
 * category. They are exposed through the same index-based BWScorePersonal interface, using
 * ScoreTypeLafarge ordinals as indices. Here lower values are better, so getScoreColor and
 * getScoreComment grade by upper bounds. The DISTANCE entry at index 0 is left out of grading and
 * is shown as a formatted distance instead. TOTAL is the main score and BRAKE and ACC are the
 * sub-scores. BWScoreReport's list-based constructor creates the instances.
 */
package com.talvolia.datamodel;

import android.content.Context;

import compat.DrawableLoader;

import com.aware360.iDriveAware.R;

import app.service.DistanceFormatter;

public class BWScorePersonalLafarge extends BWScorePersonal {
    private float acceleration;
    private float braking;
    private float fatigue;
    private String scoreRawWeek;
    /**
     * Stored by the constructor; no method in this class reads it.
     */
    private String tripCategoryId;
    private float timeOfSpeed;
    private float total;
    /**
     * A distance in meters, not a score. It is formatted through DistanceFormatter for display.
     */
    private float totalDistanceMeters;

    /**
     * The ordinals are the indices. Because DISTANCE takes 0, the main index is 1, sub1 is 2 and
     * sub2 is 3, and reordering the constants moves all of them.
     */
    public enum ScoreTypeLafarge {
        DISTANCE,
        TOTAL,
        BRAKE,
        ACC,
        SPEED,
        FATIGUE
    }

    public BWScorePersonalLafarge(BWScoreReportType reportType,
                             String scoreRawWeek,
                             String tripCategoryId,
                             float totalDistanceMeters,
                             float total,
                             float braking,
                             float acceleration,
                             float timeOfSpeed,
                             float fatigue) {
        this.reportType = reportType;
        this.scoreRawWeek = scoreRawWeek;
        this.tripCategoryId = tripCategoryId;
        this.totalDistanceMeters = totalDistanceMeters;
        this.total = total;
        this.braking = braking;
        this.acceleration = acceleration;
        this.timeOfSpeed = timeOfSpeed;
        this.fatigue = fatigue;
    }

    @Override
    public int getScoreCount() {
        // Matches the six ScoreTypeLafarge constants.
        return 6;
    }

    @Override
    public int getScoreMainIndex() {
        return ScoreTypeLafarge.TOTAL.ordinal();
    }

    @Override
    public int getScoreSub1Index() {
        return ScoreTypeLafarge.BRAKE.ordinal();
    }

    @Override
    public int getScoreSub2Index() {
        return ScoreTypeLafarge.ACC.ordinal();
    }

    @Override
    public int getScoreColor(Context context, int index) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[index];
        // A distance has no good or bad scale, so it always gets the neutral score_color_0.
        if (scoreType == ScoreTypeLafarge.DISTANCE)
            return DrawableLoader.getColor(context, R.color.score_color_0);

        // lower values are better here
        float value = getScoreValue(index);
        int colorId;
        // Three bands only. For example, 1.5 gives score_color_6, 4 gives score_color_4 and 7.3
        // gives score_color_1.
        if (value <= 2)
            colorId = R.color.score_color_6;
        else if (value <= 5)
            colorId = R.color.score_color_4;
        else
            colorId = R.color.score_color_1;

        return DrawableLoader.getColor(context, colorId);
    }

    @Override
    public String getScoreComment(Context context, int index) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[index];
        if (scoreType == ScoreTypeLafarge.DISTANCE)
            return "";

        float value = getScoreValue(index);
        int scoreTextId;
        // Four bands, using only score_text_1 through score_text_4. For example, 0 or 2 gives
        // score_text_4, 3.2 gives score_text_3, 8 gives score_text_2 and 12 gives score_text_1.
        if (value <= 2)
            scoreTextId = R.string.score_text_4;
        else if (value <= 5)
            scoreTextId = R.string.score_text_3;
        else if (value <= 9)
            scoreTextId = R.string.score_text_2;
        else
            scoreTextId = R.string.score_text_1;

        return context.getString(scoreTextId);
    }

    @Override
    public String getScoreName(Context context, int index) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[index];

        int scoreNameId = 0;

        switch (scoreType) {
            case DISTANCE:
                scoreNameId = R.string.TotalDistance;
                break;
            case TOTAL:
                scoreNameId = R.string.Total;
                break;
            case BRAKE:
                scoreNameId = R.string.HarshBrakes;
                break;
            case ACC:
                scoreNameId = R.string.HarshAccelerations;
                break;
            case SPEED:
                scoreNameId = R.string.TimeOfSpeed;
                break;
            case FATIGUE:
                scoreNameId = R.string.Fatigue;
                break;
        }

        return context.getString(scoreNameId);
    }

    @Override
    public String getScoreText(Context context, int index) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[index];

        switch (scoreType) {
            case DISTANCE:
                // DistanceFormatter chooses the rounding and the unit from the context.
                return DistanceFormatter.formatDistanceRounded(context, totalDistanceMeters);
            case TOTAL:
                // Two decimals in the JVM default locale, so 3.456 prints "3.46" and the decimal
                // separator follows that locale. Zero prints "0.00" rather than "-" because zero
                // is a valid, best-band value.
                return String.format("%1.2f", total);
            case BRAKE:
                return String.format("%1.2f", braking);
            case ACC:
                return String.format("%1.2f", acceleration);
            case SPEED:
                return String.format("%1.2f", timeOfSpeed);
            case FATIGUE:
                return String.format("%1.2f", fatigue);
        }

        return "";
    }

    @Override
    public float getScoreValue(int index) {
        ScoreTypeLafarge scoreType = ScoreTypeLafarge.values()[index];

        switch (scoreType) {
            case DISTANCE:
                // Returns meters for DISTANCE. getScoreColor and getScoreComment return before
                // reading this value for that index.
                return totalDistanceMeters;
            case TOTAL:
                return total;
            case BRAKE:
                return braking;
            case ACC:
                return acceleration;
            case SPEED:
                return timeOfSpeed;
            case FATIGUE:
                return fatigue;
        }

        return 0.0f;
    }

    @Override
    public String getScoreRawWeek() {
        return scoreRawWeek;
    }
}
