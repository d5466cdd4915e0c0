/*
 * Copies a job template's assignee, id, title, time estimate in minutes and schedulable flag into
 * plain fields. The assignee is wrapped in a BWHumanIdentity at construction. Nothing changes
 * afterwards, since there are no setters.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTemplate;

public class BWJobTemplate {
    private BWHumanIdentity assigneeIdentity;
    private long id;
    private String title;
    private int timeEstimateMinutes;
    private boolean isSchedulable;

    public BWJobTemplate(JobTemplate jobTemplate) {
        assigneeIdentity = new BWHumanIdentity(jobTemplate.AssigneeIdentity());
        id = jobTemplate.Id();
        title = jobTemplate.Title();
        timeEstimateMinutes = jobTemplate.TimeEstimateMinutes();
        isSchedulable = jobTemplate.IsSchedulable();
    }

    /**
     * Leaves every field at its Java default, including a null assignee and title.
     */
    private BWJobTemplate() {
    }

    public BWHumanIdentity getAssigneeIdentity() {
        return assigneeIdentity;
    }
    public long getId() {
        return id;
    }
    public int getTimeEstimateMinutes() {
        return timeEstimateMinutes;
    }
    public String getTitle() {
        return title;
    }
    public boolean isSchedulable() {
        return isSchedulable;
    }
}
