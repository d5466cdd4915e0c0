/*
 * Turns JobLog entries into app-side log records: newInstance picks a wrapper subclass by log
 * type, and the base constructor copies the log's id, time, time zone, signer and type together
 * with a snapshot of the job's title, assignees, customer and customer access flags. That snapshot
 * lets isReadable decide visibility for the current account without going back to the job.
 * getTimeString formats the stored timestamp in the log's own time zone.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.core.AccountManager;
import app.core.DateFormatter;

import com.mivaren.context.Identity;
import com.mivaren.context.Job;
import com.mivaren.context.JobLog;
import com.mivaren.context.JobLogComment;
import com.mivaren.context.JobLogFile;
import com.mivaren.context.JobLogIdentityHuman;
import com.mivaren.context.JobLogIdentityVehicle;
import com.mivaren.context.JobLogPriority;
import com.mivaren.context.JobLogProgress;
import com.mivaren.context.JobLogTask;
import com.mivaren.context.JobLogTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BWJobLog
    {
    /**
     * Each branch casts log to the class matching its type, so a JobLog whose Type does not match
     * its runtime class throws ClassCastException. Creation, scheduling, viewing and any unlisted
     * type get the plain base record. Start, end, due-date and estimate changes all share
     * BWJobLogTime.
     */
    public static BWJobLog newInstance (JobLog log)
        {
        switch (log.Type ())
        {
        case  _create_: case _schedule_: case _view_:
            return new BWJobLog (log);

        case _addCustomer_:
        case _changeCustomer_:
        case _changeAssignee_:
        case _addAssignee_:
        case _removeAssignee_:
            return new BWJobLogIdentityHuman ((JobLogIdentityHuman) log);

        case  _addVehicle_: case _changeVehicle_:
            return new BWJobLogIdentityVehicle ((JobLogIdentityVehicle) log);

        case _changePriority_:
            return new BWJobLogPriority ((JobLogPriority) log);

        case _changeProgress_:
            return new BWJobLogProgress ((JobLogProgress) log);

        case _addComment_:
            return new BWJobLogComment ((JobLogComment) log);

        case _addFile_:
            return new BWJobLogFile ((JobLogFile) log);

        case _addStartTime_:
        case _changeStartTime_:
        case _addEndTime_:
        case _changeEndTime_:
        case _addDueDate_:
        case _changeDueDate_:
            return new BWJobLogTime ((JobLogTime) log);

        case _addTaskValue_:
        case _changeTaskValue_:
            return new BWJobLogTask ((JobLogTask) log);

        case _addStartTimeEstimate_:
        case _changeStartTimeEstimate_:
            return new BWJobLogTime ((JobLogTime) log);

        case _addEndTimeEstimate_:
        case _changeEndTimeEstimate_:
            return new BWJobLogTime ((JobLogTime) log);

        default:
            return new BWJobLog (log);
        }
        }

    private int           id;
    private int           jobId;
    private String        jobTitle;
    private List<Long>    jobAssigneeIds;
    private Long          jobCustomerId;
    private boolean       jobIsReadableByCustomer;
    private boolean       jobIsWritableByCustomer;
    private long          timeStamp;
    private TimeZone      timeZone;
    private long          signedIdentityId;
    private List<String>  signedInPrivateKeys;
    private JobLog.Type   type;

    /**
     * Copies values out of the log and its job at construction time, so later changes to the job
     * are not reflected here. The job must have a customer identity, since its Id is read
     * unconditionally.
     */
    public BWJobLog (JobLog log)
        {
        id = log.Id ();

        Job job = log.Job ();
        jobId   = job.Id ();

        jobTitle       = job.Title ();
        jobAssigneeIds = new ArrayList<> ();
        // Ids are widened to long so they can be matched against the long consumer id in
        // isReadable.
        for (Identity identity : job.Assignees ())
            jobAssigneeIds.add ((long) identity.Id ());
        jobCustomerId           = (long) job.CustomerIdentity ().Id ();
        jobIsReadableByCustomer = job.IsReadableByCustomer ();
        jobIsWritableByCustomer = job.IsWritableByCustomer ();

        timeStamp             = log.Time ();
        timeZone              = log.TimeZone ();
        signedIdentityId      = log.SignedInIdentityId ();
        signedInPrivateKeys   = log.SignedInIdentityPrivateKeys ();

        type = log.Type ();
        }

    /**
     * Readable when the current consumer is one of the job's assignees, or is its customer and the
     * job is readable by customers. Example: consumer 7, assignees [3, 5], customer 7 with read
     * access gives true; the same job without read access gives false.
     */
    public boolean isReadable (Context context)
        {
        long consumerId = AccountManager.getInstance (context).getConsumerId ();
        return jobAssigneeIds.contains (consumerId) || (jobCustomerId == consumerId && jobIsReadableByCustomer);
        }

    public int getId ()
        {
        return id;
        }

    public int getJobId ()
        {
        return jobId;
        }

    public String getJobTitle ()
        {
        return jobTitle;
        }

    public long getSignedIdentityId ()
        {
        return signedIdentityId;
        }

    public List<String> getSignedInPrivateKeys ()
        {
        return signedInPrivateKeys;
        }

    public long getTimeStamp ()
        {
        return timeStamp;
        }

    public String getTimeString (Context context)
        {
        return DateFormatter.formatDateRange (context, timeStamp, timeZone);
        }

    public TimeZone getTimeZone ()
        {
        return timeZone;
        }

    public JobLog.Type getType ()
        {
        return type;
        }

    }
