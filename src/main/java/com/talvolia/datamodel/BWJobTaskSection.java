/*
 * Holds a section's aggregate state: an edited flag, points and a task count. These start as
 * false, 0 and 0 and change only through the setters, so other code must fill them in.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskSection;

public class BWJobTaskSection extends BWJobTask {

    private boolean edited;
    private int points;
    private int tasksCount;


    public BWJobTaskSection(JobTaskSection jts, int sectionIndex) {
        super(jts, sectionIndex);
    }

    @Override
    public int getPoints() {
        return points;
    }

    public int getTasksCount() {
        return tasksCount;
    }

    @Override
    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }
}
