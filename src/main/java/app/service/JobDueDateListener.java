/*
 * Completes a due date update request. On success it passes the job id and new due date to
 * JobRepository.updateJobTime and then tells the optional callback. On failure the repository is
 * not touched and the callback gets a fixed message with code 0.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class JobDueDateListener implements CompletionListener {
    public final JobRepository jobService;
    public final int jobId;
    public final long dueDate;
    public final JobRepository.TaskUpdateCallback callback;

    @Override
    public final void OnSuccess() {
        JobRepository.updateJobTime(this.jobService, this.jobId, JobRepository.JobTimeField.dueDate, this.dueDate);

        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public final void OnFail(int code, String error) {
        if (this.callback != null) {
            this.callback.onFailure("UpdateJobDueDate KO", 0);
        }
    }

    public JobDueDateListener(JobRepository service, int jobId, long dueDate, JobRepository.TaskUpdateCallback callback) {
        this.jobService = service;
        this.jobId = jobId;
        this.dueDate = dueDate;
        this.callback = callback;
    }

}
