package app.journey3;

import app.map.delegate.MapPointUtils;
import app.service.JobRepository;

/**
 * Finishes a save: when {@code forward} is true it navigates back, first reloading
 * the job list and refreshing the saved job if there is one; when false it hides
 * loading and reports an error.
 */
public final class ResumeActionRunnable implements Runnable {

    public final SaveResultCallback step;
    public final boolean forward;

    public ResumeActionRunnable(SaveResultCallback step, boolean forward) {
        this.step = step;
        this.forward = forward;
    }

    @Override
    public void run() {
        // The fragment is reached through the save result callback's click listener.
        AddJourneyFragment owner = step.clickListener.fragment;
        if (!forward) {
            // Fail path: hide loading and report the error
            owner.dismissDialog();
            MapPointUtils.showError(owner.getContext());
            return;
        }

        // Save path: if no job ID yet, navigate back immediately
        if (owner.jobId <= 0) {
            owner.dismissDialog();
            owner.getActivity().onBackPressed();
            return;
        }

        // Reload the job list, then refresh the saved job
        owner.getJobService().reloadJobs(true, new JobRepository.JobListCallback() {
            @Override
            public void onSuccess() {
                owner.getJobService().refreshJob(owner.jobId, new SaveCallback(owner));
            }

            @Override
            public void onFailure() {
                // Reload failed; hide loading and navigate back
                owner.runOnUiThreadSafe(new NavigateBackTask(owner));
            }
        });
    }
}
