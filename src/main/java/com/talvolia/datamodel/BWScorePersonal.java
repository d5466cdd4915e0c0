package com.talvolia.datamodel;

import android.content.Context;

/**
 * One week of a driver's scores. Each report type lays its scores out by index; the main and two
 * sub indexes are the ones shown on the week's row. Stored inside BWScoreReport's JSON with its
 * subclass name as the type label.
 */
public abstract class BWScorePersonal {
    protected BWScoreReportType reportType;

    public BWScoreReportType getReportType() {
        return reportType;
    }

    public abstract int getScoreCount();

    public abstract int getScoreMainIndex();

    public abstract int getScoreSub1Index();

    public abstract int getScoreSub2Index();

    public abstract int getScoreColor(Context context, int index);

    public abstract String getScoreComment(Context context, int index);

    public abstract String getScoreName(Context context, int index);

    public abstract String getScoreText(Context context, int index);

    public abstract float getScoreValue(int index);

    public abstract String getScoreRawWeek();
}
