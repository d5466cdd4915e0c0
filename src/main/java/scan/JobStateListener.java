package scan;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;

import app.core.Dialogs2;
import app.service.JobRepository;
import app.service.JobStateUpdateListener;

/**
 * The state picked from the job details' state menu (cancelled, failed, rejected, successful). A
 * state other than the current one is sent to the server while the row spins; the job takes it
 * on success (and the job update broadcast redraws the details), and a failure shows the error
 * toast the other detail rows show.
 */
public final class JobStateListener implements Dialogs2.TextCallback {
    public final JobInfoFragment fragment;
    public final Job.State previousState;

    public JobStateListener(JobInfoFragment fragment, Job.State previousState) {
        this.fragment = fragment;
        this.previousState = previousState;
    }

    @Override
    public void onTextEntered(String text) {
        Context context = fragment.getContext();
        if (context == null || fragment.job == null) {
            return;
        }
        final Job.State state = BWJob.getStateFromString(context, text);
        if (state == previousState) {
            return;
        }
        final InfoItemTextFragment row = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsKey(12));
        if (row != null) {
            row.showLoading();
        }
        JobRepository.TaskUpdateCallback callback = new JobRepository.TaskUpdateCallback() {
            @Override
            public void onSuccess() {
                fragment.runOnUiThreadSafe(() -> {
                    if (row != null) {
                        row.hideLoading();
                    }
                });
            }

            @Override
            public void onFailure(String message, int code) {
                fragment.runOnUiThreadSafe(() -> {
                    if (row != null) {
                        row.hideLoading();
                    }
                    Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                });
            }
        };
        int jobId = fragment.job.getId();
        FleetManager.UpdateJobState(jobId, state,
                new JobStateUpdateListener(fragment.getJobService(), state, jobId, callback, previousState));
    }
}
