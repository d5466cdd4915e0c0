/*
 * Completion listener that, once a job action succeeds, reloads the job list and then tells the
 * JobTaskListener it is done. The outcome of the reload is not passed on: onComplete is called
 * whether the reload succeeds or fails, and a null listener is allowed in every path.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class JobDetailCompletionListener implements CompletionListener {
    public final JobRepository repository;
    public final JobRepository.JobTaskListener val$listener;

    @Override
    public final void OnSuccess() {
        // The listener is called only from the reload's callbacks, so onComplete always comes
        // after the reload has finished.
        this.repository.reloadJobs(true, new JobRepository.JobListCallback() {
            @Override
            public final void onSuccess() {
                if (JobDetailCompletionListener.this.val$listener != null) {
                    JobDetailCompletionListener.this.val$listener.onComplete();
                }
            }

            @Override
            public final void onFailure() {
                if (JobDetailCompletionListener.this.val$listener != null) {
                    JobDetailCompletionListener.this.val$listener.onComplete();
                }
            }
        });
    }

    /**
     * The error details are not passed on; the listener only learns that the action failed.
     */
    @Override
    public final void OnFail(int i, String str) {
        JobRepository.JobTaskListener jobTaskListener = this.val$listener;
        if (jobTaskListener != null) {
            jobTaskListener.onError();
        }
    }

    public JobDetailCompletionListener(JobRepository jobRepository, JobRepository.JobTaskListener jobTaskListener) {
        this.repository = jobRepository;
        this.val$listener = jobTaskListener;
    }
}
