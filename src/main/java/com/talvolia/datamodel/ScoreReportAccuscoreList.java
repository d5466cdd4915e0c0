package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of v1/me/accuscore; the first entry is the current report.
 */
public class ScoreReportAccuscoreList {

    @SerializedName("score") private ArrayList<ScoreReportAccuscore> score;

    public ArrayList<ScoreReportAccuscore> getScore() {
        return score;
    }
}
