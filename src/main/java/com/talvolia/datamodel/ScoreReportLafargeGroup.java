/*
 * Holds one IvmsScoreGroup from the engine, copied into fields by the constructor. The getters
 * return those values unchanged, so the object is a snapshot taken when it was built.
 */
package com.talvolia.datamodel;

import com.mivaren.context.IvmsScoreGroup;

/**
 * One team's IVMS scores for a week, with the driver's rank in it, as the engine reports them.
 */
public class ScoreReportLafargeGroup {
    private long orgId;
    private String teamName;
    private int groupSize;
    /**
     * The rank and the group size are kept exactly as the engine reports them.
     */
    private int rank;
    /**
     * The scores stay unrounded doubles; any rounding is left to whatever displays them.
     */
    private double total;
    private double braking;
    private double acceleration;

    public ScoreReportLafargeGroup(IvmsScoreGroup group) {
        orgId = group.OrgId();
        teamName = group.TeamName();
        groupSize = group.GroupSize();
        rank = group.Rank();
        total = group.Total();
        braking = group.Braking();
        acceleration = group.Acceleration();
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public int getRank() {
        return rank;
    }

    public double getTotal() {
        return total;
    }

    public double getBraking() {
        return braking;
    }

    public double getAcceleration() {
        return acceleration;
    }
}
