/*
 * Waits for the remote update of a job's actual start time. Success writes the timestamp into the
 * local startTime field before notifying the optional TaskUpdateCallback, so the callback sees the
 * stored value.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public final class JobStartTimeListener implements CompletionListener {
    public final JobRepository.TaskUpdateCallback callback;
    public final JobRepository owner;
    public final int jobId;
    public final long timestamp;

    public JobStartTimeListener(JobRepository jobRepository, int i, long j, JobRepository.TaskUpdateCallback taskUpdateCallback) {
        this.owner = jobRepository;
        this.jobId = i;
        this.timestamp = j;
        this.callback = taskUpdateCallback;
    }

    @Override
    public final void OnSuccess() {
        JobRepository.updateJobTime(this.owner, this.jobId, JobRepository.JobTimeField.startTime, this.timestamp);
        JobRepository.TaskUpdateCallback taskUpdateCallback = this.callback;
        if (taskUpdateCallback != null) {
            taskUpdateCallback.onSuccess();
        }
    }

    @Override
    public final void OnFail(int i, String str) {
        // On failure nothing is written locally, and the callback gets a fixed text with code 0
        // instead of the remote code and message.
        JobRepository.TaskUpdateCallback taskUpdateCallback = this.callback;
        if (taskUpdateCallback != null) {
            taskUpdateCallback.onError("updateJobStartTime KO", 0);
        }
    }
}
