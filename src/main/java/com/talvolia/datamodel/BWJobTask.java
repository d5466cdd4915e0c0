/*
 * Models one task of a job with the fields every task type shares, plus a collapsed state that can
 * change after construction. newInstance picks the subclass for the task's type; getPoints,
 * isEdited and isValid then switch on the stored type and cast this to that subclass, falling back
 * to 0, false and true for types with no subclass. getInfoString and getTitleString build a task's
 * display text, and depth records how deep the caller placed the task in its nesting.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;
import com.mivaren.context.JobTask;
import com.mivaren.context.JobTaskBoolean;
import com.mivaren.context.JobTaskDate;
import com.mivaren.context.JobTaskNumber;
import com.mivaren.context.JobTaskSection;
import com.mivaren.context.JobTaskStringEnum;
import com.mivaren.context.JobTaskText;

// Wrapper for specialized JobTask

public class BWJobTask {
    /**
     * The task object must be of the class matching its JobTaskType, since each branch casts it;
     * unrecognized types become a plain BWJobTask whose type-based methods give the defaults.
     */
    public static BWJobTask newInstance(JobTask task, int depth) {
        switch (task.JobTaskType()) {
            case _boolean_:
                return new BWJobTaskBoolean((JobTaskBoolean)task, depth);

            case _date_:
                return new BWJobTaskDate((JobTaskDate) task, depth);

            case _text_enum_:
                return new BWJobTaskTextEnum((JobTaskStringEnum) task, depth);

            case _number_:
                return new BWJobTaskNumber((JobTaskNumber) task, depth);

            case _text_:
                return new BWJobTaskText((JobTaskText) task, depth);

            case _section_:
                return new BWJobTaskSection((JobTaskSection) task, depth);

            default:
                return new BWJobTask (task, depth);
        }
    }

    private final JobTask.JobTaskType jobTaskType;

    private final int     depth;
    private final String  description;
    /**
     * Public and mutable, unlike the other fields; the constructor only ever sets expanded or
     * collapsed, never collapsedByHierarchy.
     */
    public  CollapsedState collapsedState;
    private final int     id;
    private final int     jobTemplateTaskId;
    private final int     nestedInId;
    private final boolean required;
    private final boolean requiredOnDone;
    private final String  title;

    /**
     * depth comes from the caller rather than the task, so the same JobTask can be wrapped at
     * different depths.
     */
    public BWJobTask(JobTask jobTask, int depth) {
        jobTaskType = jobTask.JobTaskType();

        this.depth        = depth;
        description        = jobTask.Description();
        id                 = jobTask.Id();
        required           = jobTask.IsRequired();
        requiredOnDone     = jobTask.IsRequiredOnDone();
        collapsedState     = jobTask.IsCollapsed() ? CollapsedState.collapsed : CollapsedState.expanded;
        jobTemplateTaskId  = jobTask.JobTemplateTaskId();
        title             = jobTask.Title();
        nestedInId         = jobTask.NestedInId();
    }

    public CollapsedState getCollapsedState() {
        return collapsedState;
    }

    /**
     * Only sections produce text: the plural task count, then a not-edited note when the section
     * is unedited, then its points when debug is set. For a section of 3 unedited tasks with debug
     * on, that is the plural for 3, the note and the points, joined by ", ". Every other type
     * returns an empty string.
     */
    public String getInfoString(Context context, boolean debug) {
        StringBuilder sb = new StringBuilder ();

        switch (jobTaskType) {
            case _section_: {
                BWJobTaskSection section = (BWJobTaskSection)this;

                int tasksCount = section.getTasksCount ();
                sb.append (
                    context.getResources ().getQuantityString (R.plurals.Tasks_plural,
                        tasksCount, tasksCount));
                if (!section.isEdited ())
                    sb.append (", ").append (context.getString (R.string.Not_Edited));
                if (debug)
                    sb
                        .append (", ")
                        .append (context.getString (R.string.Points))
                        .append (": ")
                        .append (section.getPoints ());
                break;
                }

            default:
                break;
            }

        return sb.toString ();
    }

    /**
     * Each case delegates to the subclass's own points rule; types without a subclass score 0.
     */
    public int getPoints() {
        switch (getJobTaskType()) {
            case _boolean_:
                return ((BWJobTaskBoolean)this).getPoints ();

            case _date_:
                return ((BWJobTaskDate)this).getPoints ();

            case _number_:
                return ((BWJobTaskNumber)this).getPoints ();

            case _section_:
                return ((BWJobTaskSection)this).getPoints ();

            case _text_enum_:
                return ((BWJobTaskTextEnum)this).getPoints ();

            case _text_:
                return ((BWJobTaskText)this).getPoints ();

            default:
                return 0;
            }
    }

    /**
     * Appends " *" to tasks required on done; sections never get the mark even when flagged.
     */
    public String getTitleString() {
        StringBuilder sb = new StringBuilder ();

        sb.append (title);
        if (jobTaskType != JobTask.JobTaskType._section_ && requiredOnDone)
             sb.append (" *");

        return sb.toString ();
    }

    public boolean isEdited() {
        switch (getJobTaskType()) {
            case _boolean_:
                return ((BWJobTaskBoolean)this).isEdited();

            case _date_:
                return ((BWJobTaskDate)this).isEdited();

            case _number_:
                return ((BWJobTaskNumber)this).isEdited();

            case _section_:
                return ((BWJobTaskSection)this).isEdited();

            case _text_enum_:
                return ((BWJobTaskTextEnum)this).isEdited();

            case _text_:
                return ((BWJobTaskText)this).isEdited();

            default:
                return false;
            }
    }

    /**
     * Sections have no case here, so they count as valid through the default.
     */
    public boolean isValid() {
        switch (getJobTaskType()) {
            case _boolean_:
                return ((BWJobTaskBoolean)this).isValid();

            case _date_:
                return ((BWJobTaskDate)this).isValid();

            case _number_:
                return ((BWJobTaskNumber)this).isValid();

            case _text_enum_:
                return ((BWJobTaskTextEnum)this).isValid();

            case _text_:
                return ((BWJobTaskText)this).isValid();

            default:
                return true;
        }
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Both collapsed and collapsedByHierarchy count as collapsed; only expanded returns false.
     */
    public boolean isCollapsed() {
        return collapsedState != CollapsedState.expanded;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public JobTask.JobTaskType getJobTaskType() {
        return jobTaskType;
    }

    public int getJobTemplateTaskId() {
        return jobTemplateTaskId;
    }

    public int getNestedInId() {
        return nestedInId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isRequiredOnDone() {
        return requiredOnDone;
    }

    public void setCollapsedState(CollapsedState collapsedState) {
        this.collapsedState = collapsedState;
    }

    public enum CollapsedState {
        expanded,
        collapsed,
        collapsedByHierarchy
    }
}
