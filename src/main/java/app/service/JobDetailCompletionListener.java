package app.service;

import com.talvolia.activities.JobDetailActivity;
import com.talvolia.activities.JobDetailActivity$JobAction$ResultListener;
import com.talvolia.activities.JobDetailErrorRunnable;
import com.mivaren.context.CompletionListener;

public final class JobDetailCompletionListener implements CompletionListener {
    public final JobRepository repository;
    public final JobRepository.JobTaskListener val$listener;

    @Override
    public final void OnSuccess() {
        this.repository.reloadJobs(true, new JobRepository.JobListCallback() {
            @Override
            public final void onSuccess() {
                if (JobDetailCompletionListener.this.val$listener != null) {
                    ((JobDetailActivity$JobAction$ResultListener) JobDetailCompletionListener.this.val$listener).onComplete();
                }
            }

            // A failed reload also calls onComplete, so the listener cannot tell the two outcomes
            // apart.
            @Override
            public final void onFailure() {
                if (JobDetailCompletionListener.this.val$listener != null) {
                    ((JobDetailActivity$JobAction$ResultListener) JobDetailCompletionListener.this.val$listener).onComplete();
                }
            }
        });
    }

    /**
     * The error details are not passed on. The cast requires a
     * JobDetailActivity$JobAction$ResultListener.
     */
    @Override
    public final void OnFail(int i, String str) {
        JobRepository.JobTaskListener jobTaskListener = this.val$listener;
        if (jobTaskListener != null) {
            JobDetailActivity$JobAction$ResultListener resultListener = (JobDetailActivity$JobAction$ResultListener) jobTaskListener;
            JobDetailActivity jobDetailActivity = (JobDetailActivity) resultListener.this$1.val$activityRef.get();
            // If the activity has been collected, nothing is reported.
            if (jobDetailActivity != null) {
                jobDetailActivity.runIfActive(new JobDetailErrorRunnable(resultListener));
            }
        }
    }

    public JobDetailCompletionListener(JobRepository jobRepository, JobRepository.JobTaskListener jobTaskListener) {
        this.repository = jobRepository;
        this.val$listener = jobTaskListener;
    }
}
