/*
 * Records a task value change by keeping the task as it was before and after, both rebuilt through
 * BWJobTask.newInstance at depth 0, alongside the base log fields.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogTask;

public class BWJobLogTask extends BWJobLog
    {
    private BWJobTask beforeTask;
    private BWJobTask afterTask;

    public BWJobLogTask (JobLogTask log)
        {
        super (log);

        beforeTask = BWJobTask.newInstance (log.BeforeTask (), 0);
        afterTask  = BWJobTask.newInstance (log.AfterTask  (), 0);
        }

    public BWJobTask getAfterTask ()
        {
        return afterTask;
        }

    public BWJobTask getBeforeTask ()
        {
        return beforeTask;
        }

    }
