/*
 * Reacts to the result of deleting one attachment. On success it strips that attachment from every
 * matching identity across all jobs held by the repository, then posts a success runnable to the
 * UI thread. On failure it only posts an error runnable. The in-memory job list is modified only
 * after the deletion completes, while holding the lock on that list.
 */
package app.service;

import app.ui2.AttachmentCallback;
import app.ui2.DeleteAttachmentErrorRunnable;
import app.ui2.DeleteAttachmentSuccessRunnable;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;

public final class AttachmentRemovalListener implements CompletionListener {
    public final JobRepository store;
    public final int attachmentId;
    public final int identityId;
    /**
     * When non-null, this must be an AttachmentCallback, because both outcome handlers cast it to
     * that type before using its fragment.
     */
    public final JobRepository.JobFilterListener callback;

    public AttachmentRemovalListener(JobRepository store, int attachmentId, int identityId, JobRepository.JobFilterListener callback) {
        this.store = store;
        this.attachmentId = attachmentId;
        this.identityId = identityId;
        this.callback = callback;
    }

    @Override
    public void OnFail(int i, String s) {
        // The failure code and message are not forwarded; the error runnable receives only the
        // callback.
        if (callback != null) {
            AttachmentCallback attachmentCallback = (AttachmentCallback) callback;
            attachmentCallback.fragment.runOnUiThreadSafe(new DeleteAttachmentErrorRunnable(attachmentCallback));
        }
    }

    @Override
    public void OnSuccess() {
        // Holding the lock on store.jobs stops other code that locks the same list from seeing it
        // half-updated while the nested loops run.
        synchronized (store.jobs) {
            // No loop exits early, because the same identity id can appear in several jobs and in
            // several roles within one job. Each match is handled.
            for (BWJob job : store.jobs) {
                for (final BWHumanIdentity assignee : job.getAssignees()) {
                    // identityId is compared against both human and vehicle identities, so one id
                    // value can remove the attachment from either kind.
                    if (assignee.getId() == identityId) {
                        assignee.removeAttachment(attachmentId);
                    }
                }

                final BWHumanIdentity createdByIdentity = job.getCreatorIdentity();
                if (createdByIdentity.getId() == identityId) {
                    createdByIdentity.removeAttachment(attachmentId);
                }

                final BWHumanIdentity customerIdentity = job.getCustomerIdentity();
                if (customerIdentity.getId() == identityId) {
                    customerIdentity.removeAttachment(attachmentId);
                }

                final BWHumanIdentity dispatcherIdentity = job.getDispatcherIdentity();
                if (dispatcherIdentity.getId() == identityId) {
                    dispatcherIdentity.removeAttachment(attachmentId);
                }

                final BWVehicleIdentity entityIdentity = job.getEntityIdentity();
                if (entityIdentity.getId() == identityId) {
                    entityIdentity.removeAttachment(attachmentId);
                }
            }
        }

        // The success runnable is posted only after every job has been walked, so the UI reacts to
        // the updated in-memory data.
        if (callback != null) {
            AttachmentCallback attachmentCallback = (AttachmentCallback) callback;
            attachmentCallback.fragment.runOnUiThreadSafe(new DeleteAttachmentSuccessRunnable(attachmentCallback));
        }
    }
}
