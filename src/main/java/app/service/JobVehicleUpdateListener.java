/*
 * Completes a job vehicle update. On success it sets the new vehicle on each cached job with the
 * given id, whether the job sits in JobRepository.jobs itself or is reached through another job's
 * links, and then tells the optional callback. On failure only the callback hears of it, with a
 * fixed message and code 0.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;

public final class JobVehicleUpdateListener implements CompletionListener {
    public final JobRepository jobService;
    public final int jobId;
    public final BWVehicleIdentity vehicleIdentity;
    public final JobRepository.TaskUpdateCallback callback;

    @Override
    public final void OnSuccess() {
        JobRepository repository = this.jobService;
        int updatedId = this.jobId;
        BWVehicleIdentity vehicle = this.vehicleIdentity;
        // Locking repository.jobs keeps other code that locks it from reading or changing the list
        // while the vehicle is set.
        synchronized(repository.jobs) {
            boolean changed = false;
            for (BWJob job : repository.jobs) {
                BWJob linkedJob;
                if (job.getId() == updatedId) {
                    job.setVehicle(vehicle);
                    changed = true;
                }
                // A job can also appear as a link of other jobs, so the links are checked even
                // when the outer job already matched.
                for (BWJobLink link : job.getLinks()) {
                    linkedJob = link.getLinkedJob();
                    if (linkedJob.getId() == updatedId) {
                        linkedJob.setVehicle(vehicle);
                        changed = true;
                    }
                }
            }

            // Listeners are told once per update, and only when some job matched.
            if (changed) {
                repository.broadcastJobUpdated(updatedId);
            }
        }

        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public JobVehicleUpdateListener(JobRepository service, int jobId, BWVehicleIdentity vehicleIdentity, JobRepository.TaskUpdateCallback callback) {
        this.jobService = service;
        this.jobId = jobId;
        this.vehicleIdentity = vehicleIdentity;
        this.callback = callback;
    }

    @Override
    public final void OnFail(int code, String error) {
        if (this.callback != null) {
            this.callback.onFailure("updateJobVehicle KO", 0);
        }
    }
}
