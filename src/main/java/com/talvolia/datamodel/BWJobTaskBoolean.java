/*
 * Adds a yes/no value to a task, where a null current value means no answer has been given yet;
 * points, validity and the effective value all follow from that.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskBoolean;

public class BWJobTaskBoolean extends BWJobTask
    {
    private       Boolean currentValue;
    private final boolean defaultValue;
    private final int     points;

    public BWJobTaskBoolean (JobTaskBoolean jobTask, int depth)
        {
        super (jobTask, depth);

        defaultValue = jobTask.DefaultValue ();
        currentValue = jobTask.CurrentValue ();
        points       = jobTask.Points       ();
        }

    public Boolean getCurrentValue ()
        {
        return currentValue;
        }

    public boolean getDefaultValue ()
        {
        return defaultValue;
        }

    @Override
    public int getPoints ()
        {
        return isEdited () ? points : 0;
        }

    public boolean getValueOrDefault ()
        {
        // Unboxing currentValue is safe here because isEdited has just checked it is non-null.
        return isEdited () ? currentValue : defaultValue;
        }

    @Override
    public boolean isEdited ()
        {
        return currentValue != null;
        }
    @Override
    public boolean isValid ()
        {
        // An unanswered task is invalid only when it is required on done.
        return isEdited () || !isRequiredOnDone ();
        }

    public void setCurrentValue (boolean currentValue)
        {
        this.currentValue = currentValue;
        }

    }
