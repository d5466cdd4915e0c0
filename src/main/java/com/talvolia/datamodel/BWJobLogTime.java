package com.talvolia.datamodel;

import com.mivaren.context.JobLogTime;

/**
 * A start, end or due time (or estimate) set or changed: the time before and after, in epoch
 * milliseconds.
 */
public class BWJobLogTime extends BWJobLog
    {
    private long beforeTime;
    private long afterTime;

    public BWJobLogTime (JobLogTime log)
        {
        super (log);

        beforeTime = log.BeforeTime ();
        afterTime  = log.AfterTime  ();
        }

    public long getAfterTime ()
        {
        return afterTime;
        }

    public long getBeforeTime ()
        {
        return beforeTime;
        }

    }
