/*
 * Completion listener for a remote update of one date task value on a job, stored as a long. On
 * success it writes stamp into the repository and, after that, asks startJobIfReady about the job.
 * On failure it writes timestamp back and reports an error. The callback may be null.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class UpdateJobLongListener implements CompletionListener {
    public final JobRepository owner;
    public final long stamp;
    public final int jobId;
    public final int slot;
    public final String description;
    public final JobRepository.TaskUpdateCallback callback;
    /**
     * The value from before the change, read only on failure.
     */
    public final long timestamp;

    @Override
    public final void OnFail(int code, String message) {
        String err = "UpdateJobTask KO: to '" + stamp + "'";
        // Restore the previous value
        this.owner.setDateTaskValue(this.jobId, this.slot, this.timestamp);
        if (this.callback != null) {
            // The error code is always 0, and the message names the requested stamp rather than
            // the remote error.
            this.callback.onFailure(err, 0);
        }
    }

    @Override
    public final void OnSuccess() {
        long stamp = this.stamp;
        JobRepository repository = this.owner;
        repository.setDateTaskValue(this.jobId, this.slot, stamp);
        JobRepository.startJobIfReady(this.owner, this.jobId);
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public UpdateJobLongListener(JobRepository owner, long stamp, int jobId, int slot, String description, JobRepository.TaskUpdateCallback callback, long timestamp) {
        this.owner = owner;
        this.stamp = stamp;
        this.jobId = jobId;
        this.slot = slot;
        this.description = description;
        this.callback = callback;
        this.timestamp = timestamp;
    }
}
