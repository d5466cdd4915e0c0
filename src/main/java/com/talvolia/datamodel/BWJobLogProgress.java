/*
 * Keeps the progress a job changed to, read once from the log at construction. The earlier
 * progress is not kept, so this cannot show the old value.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Job;
import com.mivaren.context.JobLogProgress;

/**
 * A progress change; the log shows the new progress.
 */
public class BWJobLogProgress extends BWJobLog
    {
    private Job.Progress afterProgress;

    public BWJobLogProgress (JobLogProgress log)
        {
        super (log);

        afterProgress = log.AfterJobProgress ();
        }

    public Job.Progress getAfterProgress ()
        {
        return afterProgress;
        }

    }
