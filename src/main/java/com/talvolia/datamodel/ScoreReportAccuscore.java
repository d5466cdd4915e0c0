package com.talvolia.datamodel;

/**
 * One accuscore report (scores from 0 to 1000): this week's and last week's total, distracted and
 * aggressive scores, and the driver's rank in the group. The JSON keys are the field names.
 */
public class ScoreReportAccuscore {
    private int current_total;
    private int current_distracted;
    private int current_aggressive;
    private int last_week_total;
    private int last_week_distracted;
    private int last_week_aggressive;
    private String group;
    private int group_rank;
    private int group_driver_count;

    public int getCurrent_total() {
        return current_total;
    }

    public int getCurrent_distracted() {
        return current_distracted;
    }

    public int getCurrent_aggressive() {
        return current_aggressive;
    }

    public int getLast_week_total() {
        return last_week_total;
    }

    public int getLast_week_distracted() {
        return last_week_distracted;
    }

    public int getLast_week_aggressive() {
        return last_week_aggressive;
    }

    public String getGroup() {
        return group;
    }

    public int getGroup_rank() {
        return group_rank;
    }

    public int getGroup_driver_count() {
        return group_driver_count;
    }
}
