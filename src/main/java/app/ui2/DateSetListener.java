/*
 * Handles the second half of a date-then-time pick for a job task's date value. When a date is
 * set, it opens a time picker seeded with the calendar's hour and minute. When a time is set, it
 * builds the timestamp and shows it in the fragment. It then either refuses the change locally or
 * sends it through FleetManager with an UpdateJobLongListener that also gets the previous value.
 * The fragment is held only weakly, and both steps fetch it again and stop if it is gone or
 * detached.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import app.service.JobRepository;
import app.service.UpdateJobLongListener;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskDate;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final WeakReference<JobTaskFragment> fragmentRef;
    public final Calendar calendar;
    public final JobTaskFragment owner;

    public DateSetListener(final JobTaskFragment owner, final WeakReference fragmentRef, Calendar calendar) {
        this.owner = null;
        this.fragmentRef = fragmentRef;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
        JobTaskFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return;
        }

        FragmentActivity activity = fragment.getActivity();
        // A date set while the picker's view is not shown is ignored, and no time picker opens.
        if (activity == null || !view.isShown()) {
            return;
        }

        TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public final void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                final JobTaskFragment fragment = DateSetListener.this.fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                FragmentActivity activity = fragment.getActivity();
                if (activity == null) {
                    return;
                }

                Calendar cal = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so the month passes straight
                // through; seconds are set to zero.
                cal.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                // Kept so the repository can be reset to this value if the change is refused.
                long originalValueDate = fragment.valueDate;
                fragment.valueDate = cal.getTimeInMillis();
                fragment.valueTextView.setText(BWJobTaskDate.getValueString(activity, fragment.valueDate));
                JobRepository repo = fragment.getJobService();
                int jobId = fragment.jobId;
                int templateJobId = fragment.tempTaskId;
                String taskTitle = fragment.tempTaskTitle;
                long valueDate = fragment.valueDate;
                // Only failures are handled here: they go to JobTaskFragment.postTaskUpdate with
                // the response code, and success needs no action.
                JobRepository.TaskUpdateCallback theCallback = new JobRepository.TaskUpdateCallback() {
                    @Override
                    public final void onError(String error, int responseCode) {
                        JobTaskFragment.postTaskUpdate(fragment, responseCode);
                    }

                    @Override
                    public final void onSuccess() {
                    }
                };

                // A task required on completion can't be changed once its job is done
                synchronized (repo.jobs) {
                    // The scan runs under the jobs list's lock. On a match, the repository value
                    // goes back to the original, the callback gets error code 192, and the method
                    // returns without calling FleetManager.
                    for (BWJob job : repo.jobs) {
                        if (job.getId() == jobId && job.getProgress() == Job.Progress.done) {
                            for (BWJobTask task : job.getTasks()) {
                                if (task.getJobTemplateTaskId() == templateJobId && task.isRequiredOnDone()) {
                                    repo.setDateTaskValue(jobId, templateJobId, originalValueDate);
                                    theCallback.onError("UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk", 192);
                                    return;
                                }
                            }
                        }
                    }
                }

                // Reached when no done job with this id has the task marked required on done,
                // which includes a job missing from the repository.
                FleetManager.UpdateJobTaskDate(jobId, templateJobId, taskTitle, valueDate,
                        new UpdateJobLongListener(repo, valueDate, jobId, templateJobId, taskTitle, theCallback, originalValueDate));
            }
        };

        TimePickerDialog timePickerDialog = new TimePickerDialog(fragment.getActivity(), timePickerListener, this.calendar.get(Calendar.HOUR_OF_DAY),
                this.calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
        timePickerDialog.show();
    }
}
