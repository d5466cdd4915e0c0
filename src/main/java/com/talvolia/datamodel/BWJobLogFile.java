package com.talvolia.datamodel;

import com.mivaren.context.JobLogFile;

/**
 * A file added to a job. The log line names only the job, so nothing more is kept.
 */
public class BWJobLogFile extends BWJobLog
    {
    public BWJobLogFile (JobLogFile log)
        {
        super (log);
        }

    }
