/*
 * Dialog button handler that deletes one attachment from the fragment's current object on the
 * server. It chooses the job or the identity delete call from the fragment's object type. Each
 * call gets a listener holding the job repository, both ids and an AttachmentCallback built from
 * the fragment and the attachment.
 */
package app.ui2;

import app.service.AttachmentRemovalListener;
import app.service.JobAttachmentRemover;
import app.service.JobRepository;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsFragment;
import com.mivaren.context.FleetManager;

public final class DeleteAttachmentClickListener implements android.content.DialogInterface.OnClickListener {
    public final AttachmentsFragment fragment;
    public final BWAttachment attachment;

    public DeleteAttachmentClickListener(AttachmentsFragment fragment, BWAttachment attachment) {
        this.fragment = fragment;
        this.attachment = attachment;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        AttachmentsFragment frag = this.fragment;
        BWAttachment a = this.attachment;
        int UNKNOWN = AttachmentsFragment.UNKNOWN_TYPE;
        // requireNonNull throws NullPointerException at once if the fragment is null, before any
        // request is built.
        java.util.Objects.requireNonNull(frag);
        // A null attachment makes the click a no-op, and nothing is sent.
        if (a != null) {
            int attachmentId = a.getId();
            AttachmentCallback callback = new AttachmentCallback(frag, a);
            // Only the job object type takes the job route. Every other type goes through the
            // identity delete call with the same attachment id and object id.
            if (frag.objectType == AttachmentsFragment.ObjectType.eJob) {
                JobRepository jobRepository = frag.getJobService();
                int objectId = frag.objectId;
                // The repository must be non-null because the remover listener is given it for use
                // after the delete.
                java.util.Objects.requireNonNull(jobRepository);
                FleetManager.DeleteAttachmentJob(attachmentId, objectId,
                        new JobAttachmentRemover(jobRepository, attachmentId, objectId, callback));
            } else {
                JobRepository jobRepository = frag.getJobService();
                int objectId = frag.objectId;
                java.util.Objects.requireNonNull(jobRepository);
                FleetManager.DeleteAttachmentIdentity(attachmentId, objectId,
                        new AttachmentRemovalListener(jobRepository, attachmentId, objectId, callback));
            }
        }
    }
}
