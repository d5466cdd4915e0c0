/*
 * Handles the result of a date-time picker by sending the chosen start time for the fragment's job
 * to FleetManager, and shows a loading state on the job's details row until the outcome arrives.
 * The callback built here hides that state on success or error, and on error also shows a centered
 * toast, always on the UI thread through runOnUiThreadSafe.
 */
package app.ui2;

import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.FleetManager;

import app.core.Dialogs2;
import app.service.JobRepository;

public final class JobStartTimeListener implements Dialogs2.DateTimeCallback {

    // -------------------------------------------------------------------------
    // Stored fields
    // -------------------------------------------------------------------------

    public final JobInfoFragment fragment;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public JobStartTimeListener(JobInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateTime(boolean cancelled, long timestamp) {
        // A cancelled picker sends nothing and leaves the details row untouched.
        if (cancelled) {
            return;
        }

        // get the details fragment and update UI for loading
        InfoItemTextFragment detailsFrag = (InfoItemTextFragment)
                fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsKey(7));

        // The details child fragment may be absent; the update is still sent, and each later use
        // of it repeats this null check.
        if (detailsFrag != null) {
            detailsFrag.showLoading();
        }

        JobRepository jobService = fragment.getJobService();
        int jobId = fragment.job.getId();
        JobRepository.TaskUpdateCallback callback = new JobRepository.TaskUpdateCallback() {

            @Override
            public void onSuccess() {
                fragment.runOnUiThreadSafe(() -> {
                    if (detailsFrag != null) {
                        detailsFrag.hideLoading();
                    }
                });
            }

            @Override
            public void onError(String errorDescription, int errorCode) {
                fragment.runOnUiThreadSafe(() -> {
                    if (detailsFrag != null) {
                        detailsFrag.hideLoading();
                    }

                    // The toast shows the generic error string, placed at the screen center and
                    // shifted 100 pixels down.
                    Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                });
            }

        };
        // The outcome reaches the callback through app.service.JobStartTimeListener, which gets the
        // service, job id and timestamp as well.
        FleetManager.UpdateJobStartTime(jobId, timestamp,
                new app.service.JobStartTimeListener(jobService, jobId, timestamp, callback));
    }
}
