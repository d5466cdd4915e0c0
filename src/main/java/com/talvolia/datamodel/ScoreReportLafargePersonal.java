/*
 * Holds one IvmsScorePersonal from the engine, copied into fields by the constructor. The getters
 * return those values unchanged, so later changes on the engine side do not show here.
 */
package com.talvolia.datamodel;

import com.mivaren.context.IvmsScorePersonal;

/**
 * One week of the driver's IVMS scores (0 to 9) as the engine reports them for Lafarge fleets.
 */
public class ScoreReportLafargePersonal {
    /**
     * The week stays the engine's string; it is not parsed into a date.
     */
    private String week;
    private String tripCategoryId;
    private double totalDistanceMeters;
    /**
     * The scores are kept as doubles, with no rounding and no clamping to the 0 to 9 range.
     */
    private double total;
    private double braking;
    private double acceleration;
    /**
     * timeOfSpeed and fatigue are extra scores that the group report does not carry.
     */
    private double timeOfSpeed;
    private double fatigue;

    public ScoreReportLafargePersonal(IvmsScorePersonal score) {
        week = score.Week();
        tripCategoryId = score.TripCategoryId();
        totalDistanceMeters = score.TotalDistanceMeters();
        total = score.Total();
        braking = score.Braking();
        acceleration = score.Acceleration();
        timeOfSpeed = score.TimeOfSpeed();
        fatigue = score.Fatigue();
    }

    public String getWeek() {
        return week;
    }

    public String getTripCategoryId() {
        return tripCategoryId;
    }

    public double getTotalDistanceMeters() {
        return totalDistanceMeters;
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

    public double getTimeOfSpeed() {
        return timeOfSpeed;
    }

    public double getFatigue() {
        return fatigue;
    }
}
