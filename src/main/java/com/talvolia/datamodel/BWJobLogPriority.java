/*
 * Keeps the priority a job changed to, read once from the log at construction. The earlier
 * priority is not kept, so this cannot show the old value.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Job;
import com.mivaren.context.JobLogPriority;

/**
 * A priority change; the log shows the new priority.
 */
public class BWJobLogPriority extends BWJobLog
    {
    private Job.Priority afterPriority;

    public BWJobLogPriority (JobLogPriority log)
        {
        super (log);

        afterPriority = log.AfterJobPriority ();
        }

    public Job.Priority getAfterPriority ()
        {
        return afterPriority;
        }

    }
