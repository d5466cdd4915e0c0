package com.talvolia.datamodel;

import com.mivaren.context.JobLogIdentityVehicle;

/**
 * A vehicle added to or changed on a job; the log shows the new vehicle's label.
 */
public class BWJobLogIdentityVehicle extends BWJobLog
    {
    private String afterLabel;

    public BWJobLogIdentityVehicle (JobLogIdentityVehicle log)
        {
        super (log);

        afterLabel = log.AfterLabel ();
        }

    public String getAfterLabel ()
        {
        return afterLabel;
        }

    }
