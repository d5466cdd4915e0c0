/*
 * Holds one week of default-type personal driving scores as eleven whole numbers and exposes them
 * through the index-based BWScorePersonal interface, where each index is an ordinal of
 * ScoreTypeDefault. getScoreValue maps an index to its field, getScoreColor and getScoreComment
 * grade that value into the same six bands, and getScoreText prints it with zero shown as "-".
 * getScoreName maps the same index to a string resource. TOTAL is the main score and HANDLING and
 * FOCUS are the two sub-scores reported by the index getters. BWScoreReport builds instances from
 * a DrivingScoreReport, rounding each score first.
 */
package com.talvolia.datamodel;

import android.content.Context;

import compat.DrawableLoader;

import com.aware360.iDriveAware.R;

public class BWScorePersonalDefault extends BWScorePersonal {
    private int acceleration;
    private int brake;
    private int cornering;
    private int eco;
    private int focus;
    private int handling;
    private int jerk;
    private int phone;
    /**
     * Week label copied unchanged from the source report and handed back by getScoreRawWeek.
     */
    private String scoreRawWeek;
    private int speed;
    private int swerve;
    private int total;

    /**
     * The declaration order fixes every index used by the interface, from TOTAL at 0 to SPEED at
     * 10. Reordering or inserting a constant shifts all index lookups, and getScoreCount must then
     * change with it.
     */
    public enum ScoreTypeDefault {
        TOTAL,
        HANDLING,
        FOCUS,
        ECO,
        ACC,
        BRAKE,
        CORN,
        JERK,
        SWERVE,
        PHONE,
        SPEED
    }

    /**
     * The parameter order differs from the field order. BWScoreReport passes its COOL indicator as
     * handling and its ALERT indicator as focus, so the two sub-score indices line up with the
     * report's headline sub-scores. reportType is a field inherited from BWScorePersonal.
     */
    public BWScorePersonalDefault(
            BWScoreReportType reportType,
            String scoreRawWeek,
            int total,
            int focus,
            int handling,
            int eco,
            int acceleration,
            int brake,
            int cornering,
            int jerk,
            int swerve,
            int phone,
            int speed
    ) {
        this.reportType = reportType;
        this.scoreRawWeek = scoreRawWeek;
        this.total = total;
        this.focus = focus;
        this.handling = handling;
        this.eco = eco;
        this.acceleration = acceleration;
        this.brake = brake;
        this.cornering = cornering;
        this.jerk = jerk;
        this.swerve = swerve;
        this.phone = phone;
        this.speed = speed;
    }

    @Override
    public int getScoreCount() {
        // Equals the number of ScoreTypeDefault constants, so a caller looping from 0 to count - 1
        // stays inside values().
        return 11;
    }

    @Override
    public int getScoreMainIndex() {
        return ScoreTypeDefault.TOTAL.ordinal();
    }

    @Override
    public int getScoreSub1Index() {
        return ScoreTypeDefault.HANDLING.ordinal();
    }

    @Override
    public int getScoreSub2Index() {
        return ScoreTypeDefault.FOCUS.ordinal();
    }

    @Override
    public int getScoreColor(Context context, int index) {
        // Higher is better. For example, 75 falls to score_color_5 and exactly 40 to
        // score_color_2, while 0 or any negative value gets score_color_0, the same zero case that
        // getScoreText shows as "-".
        float value = getScoreValue(index);
        int colorId;
        if (value >= 80)
            colorId = R.color.score_color_6;
        else if (value >= 70)
            colorId = R.color.score_color_5;
        else if (value >= 60)
            colorId = R.color.score_color_4;
        else if (value >= 50)
            colorId = R.color.score_color_3;
        else if (value >= 40)
            colorId = R.color.score_color_2;
        else if (value > 0)
            colorId = R.color.score_color_1;
        else
            colorId = R.color.score_color_0;

        // DrawableLoader turns the color resource id into a color int for the given context.
        return DrawableLoader.getColor(context, colorId);
    }

    @Override
    public String getScoreComment(Context context, int index) {
        float value = getScoreValue(index);
        int scoreTextId;
        // Uses the same thresholds as getScoreColor so that a score's comment and its color always
        // agree. For example, 55 gives score_text_3 and 0 gives score_text_0.
        if (value >= 80)
            scoreTextId = R.string.score_text_6;
        else if (value >= 70)
            scoreTextId = R.string.score_text_5;
        else if (value >= 60)
            scoreTextId = R.string.score_text_4;
        else if (value >= 50)
            scoreTextId = R.string.score_text_3;
        else if (value >= 40)
            scoreTextId = R.string.score_text_2;
        else if (value > 0)
            scoreTextId = R.string.score_text_1;
        else
            scoreTextId = R.string.score_text_0;

        return context.getString(scoreTextId);
    }

    @Override
    public String getScoreName(Context context, int index) {
        // An index outside 0..10 throws ArrayIndexOutOfBoundsException here, and the same holds
        // for getScoreText and getScoreValue.
        ScoreTypeDefault scoreType = ScoreTypeDefault.values()[index];

        int scoreNameId = 0;

        // Every constant has a case. PHONE maps to the PhoneHandling resource rather than to a
        // resource named after the constant.
        switch (scoreType) {
            case TOTAL:
                scoreNameId = R.string.Total;
                break;
            case HANDLING:
                scoreNameId = R.string.Handling;
                break;
            case FOCUS:
                scoreNameId = R.string.Focus;
                break;
            case ECO:
                scoreNameId = R.string.Eco;
                break;
            case ACC:
                scoreNameId = R.string.Acceleration;
                break;
            case BRAKE:
                scoreNameId = R.string.Brake;
                break;
            case CORN:
                scoreNameId = R.string.Cornering;
                break;
            case JERK:
                scoreNameId = R.string.Jerk;
                break;
            case SWERVE:
                scoreNameId = R.string.Swerve;
                break;
            case PHONE:
                scoreNameId = R.string.PhoneHandling;
                break;
            case SPEED:
                scoreNameId = R.string.Speed;
                break;
        }

        return context.getString(scoreNameId);
    }

    @Override
    public String getScoreText(Context context, int index) {
        ScoreTypeDefault scoreType = ScoreTypeDefault.values()[index];

        // A zero score means there is no value and prints as "-". For example, 0 prints "-" and 83
        // prints "83", and a negative value is printed as a number.
        switch (scoreType) {
            case TOTAL:
                return total != 0 ? String.valueOf(total) : "-";
            case HANDLING:
                return handling != 0 ? String.valueOf(handling) : "-";
            case FOCUS:
                return focus != 0 ? String.valueOf(focus) : "-";
            case ECO:
                return eco != 0 ? String.valueOf(eco) : "-";
            case ACC:
                return acceleration != 0 ? String.valueOf(acceleration) : "-";
            case BRAKE:
                return brake != 0 ? String.valueOf(brake) : "-";
            case CORN:
                return cornering != 0 ? String.valueOf(cornering) : "-";
            case JERK:
                return jerk != 0 ? String.valueOf(jerk) : "-";
            case SWERVE:
                return swerve != 0 ? String.valueOf(swerve) : "-";
            case PHONE:
                return phone != 0 ? String.valueOf(phone) : "-";
            case SPEED:
                return speed != 0 ? String.valueOf(speed) : "-";
        }

        // Each constant returns inside the switch. This line only gives the method a return after
        // a switch with no default branch.
        return "";
    }

    @Override
    public float getScoreValue(int index) {
        // The int field is widened to float, and getScoreColor and getScoreComment compare that
        // float against their thresholds.
        ScoreTypeDefault scoreType = ScoreTypeDefault.values()[index];

        switch (scoreType) {
            case TOTAL:
                return total;
            case HANDLING:
                return handling;
            case FOCUS:
                return focus;
            case ECO:
                return eco;
            case ACC:
                return acceleration;
            case BRAKE:
                return brake;
            case CORN:
                return cornering;
            case JERK:
                return jerk;
            case SWERVE:
                return swerve;
            case PHONE:
                return phone;
            case SPEED:
                return speed;
        }

        return 0.0f;
    }

    @Override
    public String getScoreRawWeek() {
        return scoreRawWeek;
    }

    /**
     * These plain getters give direct field access outside the index-based interface.
     */
    public int getAcceleration() {
        return acceleration;
    }

    public int getBrake() {
        return brake;
    }

    public int getCornering() {
        return cornering;
    }

    public int getEco() {
        return eco;
    }

    public int getFocus() {
        return focus;
    }

    public int getHandling() {
        return handling;
    }

    public int getJerk() {
        return jerk;
    }

    public int getPhone() {
        return phone;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSwerve() {
        return swerve;
    }

    public int getTotal() {
        return total;
    }
}
