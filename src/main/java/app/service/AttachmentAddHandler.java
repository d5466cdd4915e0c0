/*
 * Handles the result of an attachment-add query. It wraps the first returned attachment, appends
 * it to the matching job in the JobRepository's shared job list and broadcasts the change. It then
 * posts a UI runnable through the callback, which it casts to AttachmentUpdateCallback. An empty
 * result or a failed query goes to that callback's onFailure.
 */
package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.AddAttachmentRunnable;
import com.talvolia.fragments.AttachmentUpdateCallback;
import com.mivaren.context.Attachment;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.Iterator;

public final class AttachmentAddHandler implements QueryHandler {
    public final JobRepository.JobEventListener callback;
    public final int jobId;
    public final JobRepository jobManager;

    public AttachmentAddHandler(JobRepository jobManager, JobRepository.JobEventListener callback, int jobId) {
        this.jobManager = jobManager;
        this.callback = callback;
        this.jobId = jobId;
    }

    @Override
    public void Result(Object result) {
        // The query result is expected to be a list of Attachment. Only its first element is used.
        ArrayList<Attachment> list = (ArrayList<Attachment>) result;
        // With no callback the whole result is ignored, including the update to the job list.
        if (callback != null) {
            if (list.size() > 0) {
                BWAttachment bwAttachment = new BWAttachment(list.get(0));
                JobRepository jobManager = this.jobManager; int localJobId = jobId;
                // Locks the jobs list so that iteration and attachment changes do not interleave
                // with other holders of the same lock.
                synchronized (jobManager.jobs) {
                    Iterator<BWJob> it = jobManager.jobs.iterator();
                    while (it.hasNext()) {
                        BWJob bwJob = it.next();
                        // There is no break, so every job carrying this id gets the attachment,
                        // and each one triggers its own broadcast.
                        if (bwJob.getId() == localJobId) {
                            bwJob.addAttachment(bwAttachment);
                            jobManager.broadcastJobUpdated(localJobId);
                        }
                    }
                }
                // The callback is created as a JobEventListener but must really be an
                // AttachmentUpdateCallback. The cast throws ClassCastException otherwise.
                AttachmentUpdateCallback ac = (AttachmentUpdateCallback) callback;
                ac.runOnUi(new AddAttachmentRunnable(ac, bwAttachment));
            } else {
                ((AttachmentUpdateCallback) callback).onFailure();
            }
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        ((AttachmentUpdateCallback) callback).onFailure();
    }
}
