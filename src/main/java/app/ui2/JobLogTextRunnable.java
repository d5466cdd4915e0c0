/*
 * Builds the sentence for one job log row and writes it into the holder's title view. It first
 * confirms the holder still shows the log it was created for. It then switches on the log type to
 * pick a string resource and its arguments: the signer's name, the job title and, depending on the
 * type, the other identity's name, a vehicle label, a priority or progress string, a task title or
 * formatted times. Type-specific values are read by casting the log to its subclass.
 */
package app.ui2;

import android.content.Context;

import app.core.DateFormatter;
import app.ui2.JobLogAdapter.JobLogViewHolder;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWJobLogIdentityVehicle;
import com.talvolia.datamodel.BWJobLogPriority;
import com.talvolia.datamodel.BWJobLogProgress;
import com.talvolia.datamodel.BWJobLogTask;
import com.talvolia.datamodel.BWJobLogTime;

public final class JobLogTextRunnable implements Runnable {

    /**
     * Holder whose title view receives the sentence. Its log can change if the row is rebound.
     */
    public final JobLogViewHolder owner;
    /**
     * Log the names were resolved for. Only its id is read, as the staleness check.
     */
    public final BWJobLog log;
    /**
     * Display name of the identity that signed the log. It is the first format argument in every
     * case.
     */
    public final String identityName;
    /**
     * Name of the second identity, or empty when none was resolved. Only the customer and assignee
     * cases use it.
     */
    public final String otherName;
    /**
     * Context used for priority, progress and date formatting. The string resources themselves
     * come from the holder's resources.
     */
    public final Context context;

    public JobLogTextRunnable(
            JobLogViewHolder owner,
            BWJobLog log,
            String identityName,
            String otherName,
            Context context) {
        this.owner = owner;
        this.log = log;
        this.identityName = identityName;
        this.otherName = otherName;
        this.context = context;
    }

    @Override
    public void run() {
        // The id is checked again here because this runs later than the name lookup, and the
        // holder can be rebound in between. On a mismatch, the title is left untouched.
        if (log.getId() != owner.log.getId()) {

            return;
        }
        // Stays empty for any log type not listed below, so such rows get a blank title.
        String text = "";
        // Switches on the holder's current log rather than the log field. After the id check, both
        // carry the same id.
        switch (owner.log.getType()) {
            case _create_:
                text =
                        owner.resources.getString(
                                R.string.job_log_create,
                                identityName,
                                owner.log.getJobTitle());
                break;
            case _view_:
                text =
                        owner.resources.getString(
                                R.string.job_log_view,
                                identityName,
                                owner.log.getJobTitle());
                break;
            case _schedule_:
                text =
                        owner.resources.getString(
                                R.string.job_log_schedule,
                                identityName,
                                owner.log.getJobTitle());
                break;
            // Customer and assignee additions put the other identity's name before the job title:
            // signer, other name, title.
            case _addCustomer_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_customer,
                                identityName,
                                otherName,
                                owner.log.getJobTitle());
                break;
            case _addAssignee_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_assignee,
                                identityName,
                                otherName,
                                owner.log.getJobTitle());
                break;
            // Removing an assignee uses the same argument order as adding one; only the resource
            // differs.
            case _removeAssignee_:
                text =
                        owner.resources.getString(
                                R.string.job_log_remove_assignee,
                                identityName,
                                otherName,
                                owner.log.getJobTitle());
                break;
            // The customer and assignee change cases reverse that order: signer, title, then the
            // new name from otherName.
            case _changeCustomer_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_customer,
                                identityName,
                                owner.log.getJobTitle(),
                                otherName);
                break;
            case _changeAssignee_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_assignee,
                                identityName,
                                owner.log.getJobTitle(),
                                otherName);
                break;
            // Vehicle cases assume the log's runtime type is BWJobLogIdentityVehicle, or the cast
            // throws ClassCastException. Only the label after the change is shown, never the
            // previous one.
            case _addVehicle_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_vehicle,
                                identityName,
                                ((BWJobLogIdentityVehicle)owner.log).getAfterLabel(),
                                owner.log.getJobTitle());
                break;
            // Unlike adding, the change sentence places the job title before the new vehicle
            // label.
            case _changeVehicle_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_vehicle,
                                identityName,
                                owner.log.getJobTitle(),
                                ((BWJobLogIdentityVehicle)owner.log).getAfterLabel());
                break;
            // Priority and progress show only the new value, turned into text by the BWJob helpers
            // with this context. The log must be a BWJobLogPriority here.
            case _changePriority_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_priority,
                                identityName,
                                BWJob.getPriorityString(
                                        context,
                                        ((BWJobLogPriority)owner.log).getAfterPriority()),
                                owner.log.getJobTitle());
                break;
            // The log must be a BWJobLogProgress for this cast to succeed.
            case _changeProgress_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_progress,
                                identityName,
                                BWJob.getProgressString(
                                        context,
                                        ((BWJobLogProgress)owner.log).getAfterProgress()),
                                owner.log.getJobTitle());
                break;
            // Comment and file entries carry no detail beyond the signer and the job title.
            case _addComment_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_comment,
                                identityName,
                                owner.log.getJobTitle());
                break;
            case _addFile_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_file,
                                identityName,
                                owner.log.getJobTitle());
                break;
            // Time cases cast the log to BWJobLogTime and format each time with formatDateRange,
            // passing null as the second argument.
            case _addStartTime_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_start_time,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            // Change cases pass the previous time and then the new time, both after the job title.
            // Add cases pass only the new time.
            case _changeStartTime_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_start_time,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getBeforeTime(), null),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            // End times follow the same add and change pattern as start times, each with its own
            // resource.
            case _addEndTime_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_end_time,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            case _changeEndTime_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_end_time,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getBeforeTime(), null),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            // Due dates repeat the add and change pattern used for start and end times.
            case _addDueDate_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_due_date,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            case _changeDueDate_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_due_date,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getBeforeTime(), null),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            // Task cases cast the log to BWJobLogTask and show only the title of the task after
            // the change.
            case _addTaskValue_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_task_value,
                                identityName,
                                ((BWJobLogTask)owner.log).getAfterTask().getTitle(),
                                owner.log.getJobTitle());
                break;
            // Changing a task value uses the same arguments as adding one; only the string
            // resource differs.
            case _changeTaskValue_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_task_value,
                                identityName,
                                ((BWJobLogTask)owner.log).getAfterTask().getTitle(),
                                owner.log.getJobTitle());
                break;
            // Estimate cases mirror the plain start and end time cases, each with its own
            // resources.
            case _addStartTimeEstimate_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_start_time_estimate,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            case _changeStartTimeEstimate_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_start_time_estimate,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getBeforeTime(), null),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            case _addEndTimeEstimate_:
                text =
                        owner.resources.getString(
                                R.string.job_log_add_end_time_estimate,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
            case _changeEndTimeEstimate_:
                text =
                        owner.resources.getString(
                                R.string.job_log_change_end_time_estimate,
                                identityName,
                                owner.log.getJobTitle(),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getBeforeTime(), null),
                                DateFormatter.formatDateRange(context, ((BWJobLogTime)owner.log).getAfterTime(), null));
                break;
        }
        // Runs for every type, including unlisted ones, so the previous sentence is always
        // replaced, even if only by an empty string.
        owner.titleView.setText(text);
    }
}
