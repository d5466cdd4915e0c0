/*
 * Reacts to a job-list reload by telling the handler's listener and broadcasting the job id as
 * created. The success and error paths behave the same.
 */
package app.service;


public final class JobRemovalListener implements JobRepository.JobListCallback {
    public final JobLinkHandler handler;
    public final Integer jobId;

    public JobRemovalListener(JobLinkHandler handler, Integer jobId) {
        this.handler = handler;
        this.jobId = jobId;
    }

    @Override
    public final void onSuccess() {
        if (this.handler.val$listener != null) {
            // unboxing fails fast on a null id
            this.jobId.intValue();
            this.handler.val$listener.onJobCreated();
        }
        // The broadcast goes out even when no listener is set.
        JobRepository.broadcastJobCreated(this.handler.repository, this.jobId);
    }

    @Override
    public final void onError() {
        if (this.handler.val$listener != null) {
            // unboxing fails fast on a null id
            this.jobId.intValue();
            this.handler.val$listener.onJobCreated();
        }
        JobRepository.broadcastJobCreated(this.handler.repository, this.jobId);
    }
}
