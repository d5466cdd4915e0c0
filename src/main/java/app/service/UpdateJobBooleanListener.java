/*
 * Completion listener for a remote update of one boolean task value on a job. On success it writes
 * the new value into the repository and then lets startJobIfReady check the job. On failure it
 * writes flag back and reports an error. The callback may be null.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class UpdateJobBooleanListener implements CompletionListener {
    public final JobRepository owner;
    /**
     * This is the requested new value, while flag holds the value from before the change.
     */
    public final boolean value;
    public final int jobId;
    public final int slot;
    public final String description;
    public final JobRepository.TaskUpdateCallback callback;
    public final boolean flag;

    @Override
    public final void OnFail(int code, String message) {
        String err = "UpdateJobTask KO: to '" + value + "'";
        // Restore the previous value
        this.owner.setBooleanTaskValue(jobId, slot, flag);
        if (callback != null) {
            // The error text names the requested value, the code is always 0, and the remote
            // message is dropped.
            callback.onFailure(err, 0);
        }
    }

    @Override
    public final void OnSuccess() {
        boolean value = this.value;
        JobRepository repository = this.owner;
        repository.setBooleanTaskValue(this.jobId, this.slot, value);
        JobRepository.startJobIfReady(this.owner, this.jobId);
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public UpdateJobBooleanListener(JobRepository owner, boolean value, int jobId, int slot, String description, JobRepository.TaskUpdateCallback callback, boolean flag) {
        this.owner = owner;
        this.value = value;
        this.jobId = jobId;
        this.slot = slot;
        this.description = description;
        this.callback = callback;
        this.flag = flag;
    }
}
