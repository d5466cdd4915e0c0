package com.talvolia.datamodel;

import com.mivaren.context.JobLogComment;

/**
 * A comment added to a job. The log line names only the job, so nothing more is kept.
 */
public class BWJobLogComment extends BWJobLog
    {
    public BWJobLogComment (JobLogComment log)
        {
        super (log);
        }

    }
