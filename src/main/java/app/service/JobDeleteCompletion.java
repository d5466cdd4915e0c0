/*
 * Finishes a job operation in two ways. On success it reloads the job list and then notifies the
 * listener and broadcasts the job. On failure it deletes the job by id and reports failure.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

public final class JobDeleteCompletion implements CompletionListener {
    public final JobLinkHandler jobLinkHandler;
    public final Integer jobId;

    public JobDeleteCompletion(JobLinkHandler jobLinkHandler, Integer jobId) {
        this.jobLinkHandler = jobLinkHandler;
        this.jobId = jobId;
    }

    @Override
    public final void OnSuccess() {
        // The reload result does not matter: onSuccess and onError run the same steps, so the job
        // broadcasts go out even if the reload fails.
        this.jobLinkHandler.repository.reloadJobs(true, new JobRepository.JobListCallback() {
            @Override
            public final void onSuccess() {
                if (jobLinkHandler.val$listener != null) {
                    // unboxing fails fast on a null id
                    jobId.intValue();
                    jobLinkHandler.val$listener.onJobCreated();
                }
                // The broadcast for this object's jobId precedes the update broadcast for the
                // handler's own val$jobId.
                JobRepository.broadcastJobCreated(jobLinkHandler.repository, jobId);
                jobLinkHandler.repository.broadcastJobUpdated(jobLinkHandler.val$jobId);
            }

            @Override
            public final void onError() {
                if (jobLinkHandler.val$listener != null) {
                    // unboxing fails fast on a null id
                    jobId.intValue();
                    jobLinkHandler.val$listener.onJobCreated();
                }
                JobRepository.broadcastJobCreated(jobLinkHandler.repository, jobId);
                jobLinkHandler.repository.broadcastJobUpdated(jobLinkHandler.val$jobId);
            }
        });
    }

    @Override
    public final void OnFail(int errorCode, String errorDescription) {
        // The job is removed by id, and the listener gets onFailure whether the delete succeeds or
        // fails.
        FleetManager.DeleteJob(this.jobId, new CompletionListener() {
            @Override
            public final void OnSuccess() {
                if (jobLinkHandler.val$listener != null) {
                    jobLinkHandler.val$listener.onFailure();
                }
            }

            @Override
            public final void OnFail(int errorCode, String errorDescription) {
                if (jobLinkHandler.val$listener != null) {
                    jobLinkHandler.val$listener.onFailure();
                }
            }
        });
    }
}
