/*
 * Holds one row of a score report: a main score and two sub-scores, a rank within a group of a
 * given size, and organisation and team details. The methods turn these values into display text,
 * and the report type decides the title, the labels, the rank wording and the number format.
 * COMPARATOR orders groups by team name without regard to case.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;

import java.util.Comparator;

public class BWScoreGroup {
    public final static Comparator<BWScoreGroup> COMPARATOR = new Comparator<BWScoreGroup>() {
        public int compare(BWScoreGroup g1, BWScoreGroup g2) {
            return g1.getTeamName().compareToIgnoreCase(g2.getTeamName());
        }
    };

    private float scoreMain;
    private float scoreSub1;
    private float scoreSub2;
    private int groupRank;
    private int groupSize;
    private int orgId;
    private BWScoreReportType reportType;
    private String orgName;
    private String teamName;

    /**
     * Empty group: all numbers are zero and both names are empty strings, so COMPARATOR and the
     * text methods have non-null names to work with.
     */
    public BWScoreGroup(BWScoreReportType reportType) {
        this.scoreMain = 0;
        this.scoreSub1 = 0;
        this.scoreSub2 = 0;
        this.groupRank = 0;
        this.groupSize = 0;
        this.orgId = 0;
        this.orgName = "";
        this.reportType = reportType;
        this.teamName = "";
    }

    public BWScoreGroup(BWScoreReportType reportType, String teamName, float scoreMain, float scoreSub1, float scoreSub2, int groupRank, int groupSize, int orgId, String orgName) {
        this.scoreMain = scoreMain;
        this.scoreSub1 = scoreSub1;
        this.scoreSub2 = scoreSub2;
        this.groupRank = groupRank;
        this.groupSize = groupSize;
        this.orgId = orgId;
        this.reportType = reportType;
        this.orgName = orgName;
        this.teamName = teamName;
    }

    /**
     * ACCUSCORE groups get the fixed last-week title, and every other type gets the team resource
     * followed by the team name.
     */
    public String getGroupTitle(Context context) {
        switch (this.reportType) {
            case ACCUSCORE:
                return context.getString(R.string.your_score_last_week);
            default:
                return context.getString(R.string.team) + " " + this.teamName;
        }
    }

    /**
     * For ACCUSCORE with rank 0 or below only the team name is returned. With rank 3 in a group of
     * 20 the result is the team name, then a new line, then "<Rank>: #3(<total>: 20 <drivers>)".
     * Other report types give only that second line, without the team name.
     */
    public String getRankText(Context context) {
        StringBuilder builder;

        String stringRank = context
                .getString(R.string.Rank);
        String stringTotal = context
                .getString(R.string.total);
        String stringDrivers = context
                .getString(R.string.drivers);

        switch (this.reportType) {
            case ACCUSCORE:
                if (this.groupRank <= 0) {
                    return this.teamName;
                } else {
                    builder = new StringBuilder();
                    builder.append(this.teamName)
                            .append("\n")
                            .append(stringRank)
                            .append(": #")
                            .append(this.groupRank)
                            .append("(")
                            .append(stringTotal)
                            .append(": ")
                            .append(this.groupSize)
                            .append(" ")
                            .append(stringDrivers)
                            .append(")");

                    return builder.toString();
                }
            default:
                break;
        }

        builder = new StringBuilder();
        builder.append(stringRank).append(": #").append(this.groupRank).append("(").append(stringTotal)
                .append(": ").append(this.groupSize).append(" ").append(stringDrivers).append(")");

        return builder.toString();
    }

    public int getGroupRank() {
        return groupRank;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * Every report type currently resolves to the same total score label.
     */
    public String getScoreMainName(Context context) {
        int stringId;

        switch(reportType) {
            default:
                stringId = R.string.total_score;
                break;
        }

        return context.getString(stringId);
    }

    public float getScoreMain() {
        return scoreMain;
    }

    /**
     * LAFARGE shows two decimals through String.format with the default locale, so 87.456 becomes
     * "87.46". Other types cast to int, which cuts off the fraction, so 87.9 becomes "87".
     */
    public String getScoreMainText() {
        switch (this.reportType) {
            case LAFARGE:
                return String.format("%1.2f",scoreMain);
            default:
                return String.valueOf((int) scoreMain);
        }
    }

    /**
     * Chooses the label that matches the report type of the first sub-score; types other than
     * ACCUSCORE and LAFARGE fall back to the handling score label.
     */
    public String getScoreSub1Name(Context context) {
        int stringId;

        switch(reportType) {
            case ACCUSCORE:
                stringId = R.string.distracted_score;
                break;
            case LAFARGE:
                stringId = R.string.HarshBrakes;
                break;
            default:
                stringId = R.string.handling_score;
                break;
        }

        return context.getString(stringId);
    }

    public float getScoreSub1() {
        return scoreSub1;
    }

    public String getScoreSub1Text() {
        switch (this.reportType) {
            case LAFARGE:
                return String.format("%1.2f",scoreSub1);
            default:
                return String.valueOf((int) scoreSub1);
        }
    }

    /**
     * Works the same way as the first sub-score's label, with the focus score label as the
     * fallback.
     */
    public String getScoreSub2Name(Context context) {
        int stringId;

        switch(reportType) {
            case ACCUSCORE:
                stringId = R.string.aggressive_score;
                break;
            case LAFARGE:
                stringId = R.string.HarshAccelerations;
                break;
            default:
                stringId = R.string.focus_score;
                break;
        }

        return context.getString(stringId);
    }

    public float getScoreSub2() {
        return scoreSub2;
    }

    public String getScoreSub2Text() {
        switch (this.reportType) {
            case LAFARGE:
                return String.format("%1.2f",scoreSub2);
            default:
                return String.valueOf((int) scoreSub2);
        }
    }

    public String getTeamName() {
        return teamName;
    }


    public void setGroupRank(int groupRank) {
        this.groupRank = groupRank;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * These setters take whole numbers, which are stored as floats, so a value set here never has
     * a fractional part.
     */
    public void setScoreMain(int scoreMain) {
        this.scoreMain = scoreMain;
    }

    public void setScoreSub1(int scoreSub1) {
        this.scoreSub1 = scoreSub1;
    }

    public void setScoreSub2(int scoreSub2) {
        this.scoreSub2 = scoreSub2;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
