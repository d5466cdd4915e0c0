/*
 * Runs after an attachment has been deleted remotely. It removes the attachment by position from
 * the matching job in the JobRepository's shared job list and broadcasts the job update. It then
 * tells the UI through the callback, which it casts to AttachmentCallback, with a success or an
 * error runnable posted by the fragment's runOnUiThreadSafe.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.mivaren.context.CompletionListener;

import app.ui2.AttachmentCallback;
import app.ui2.DeleteAttachmentErrorRunnable;
import app.ui2.DeleteAttachmentSuccessRunnable;

import java.util.Iterator;

public final class JobAttachmentRemover implements CompletionListener {
    public final JobRepository jobManager;
    /**
     * Position of the attachment within the job's attachment list, not an attachment id.
     */
    public final int attachmentIndex;
    public final int jobId;
    public final JobRepository.JobFilterListener callback;

    public JobAttachmentRemover(JobRepository jobManager, int attachmentIndex, int jobId,
                         JobRepository.JobFilterListener callback) {
        this.jobManager = jobManager;
        this.attachmentIndex = attachmentIndex;
        this.jobId = jobId;
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        JobRepository jobManager = this.jobManager; int index = attachmentIndex; int localJobId = jobId;
        // Changes the job under the same lock that other job-list users take on jobs.
        synchronized(jobManager.jobs) {
            Iterator<BWJob> it = jobManager.jobs.iterator();
            while(it.hasNext()) {
                BWJob bwJob = it.next();
                if(bwJob.getId() == localJobId) {
                    // Removes by index, so the index must still point at the intended attachment
                    // when this runs.
                    bwJob.removeAttachment(index);
                    jobManager.broadcastJobUpdated(localJobId);
                    // Only the first job with this id is changed, and only that one broadcast is
                    // sent.
                    break;
                }
            }
        }

        // Without a callback the local removal still happens, but no UI is notified.
        if(this.callback != null) {
            AttachmentCallback p = (AttachmentCallback) this.callback;
            p.fragment.runOnUiThreadSafe(new DeleteAttachmentSuccessRunnable(p));
        }
    }

    @Override
    public void OnFail(int i, String errorMessage) {
        if(this.callback != null) {
            AttachmentCallback p = (AttachmentCallback) this.callback;
            // A failure leaves the job list untouched and posts only the error runnable.
            p.fragment.runOnUiThreadSafe(new DeleteAttachmentErrorRunnable(p));
        }
    }
}
