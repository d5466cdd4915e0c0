/*
 * Completes a job state change request. The constructor takes both the requested and the previous
 * state. A success sets the job in JobRepository to the new state, and a failure sets it to
 * previousState. Either way the optional callback is told afterwards.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Job;

public final class JobStateUpdateListener implements CompletionListener {
    public final JobRepository jobService;
    public final Job.State state;
    public final int jobId;
    public final JobRepository.TaskUpdateCallback callback;
    public final Job.State previousState;

    @Override
    public final void OnFail(int code, String error) {
        // The message names the target by its state id, e.g. "UpdateJobState KO: to 'x'" when the
        // id is x.
        String message = new StringBuilder("UpdateJobState KO: to '").append(Job.StateId(this.state)).append("'").toString();
        JobRepository.updateJobState(this.jobService, this.jobId, this.previousState);
        if (this.callback != null) {
            this.callback.onFailure(message, 0);
        }
    }

    @Override
    public final void OnSuccess() {
        Job.StateId(this.state);
        JobRepository.updateJobState(this.jobService, this.jobId, this.state);

        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public JobStateUpdateListener(JobRepository service, Job.State state, int jobId, JobRepository.TaskUpdateCallback callback, Job.State previousState) {
        this.jobService = service;
        this.state = state;
        this.jobId = jobId;
        this.callback = callback;
        this.previousState = previousState;
    }
}
