/*
 * Holds an attachments fragment and one attachment as a JobRepository.JobFilterListener. It only
 * keeps the two references it is built with.
 */
package app.ui2;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsFragment;

import app.service.JobRepository;

public final class AttachmentCallback implements JobRepository.JobFilterListener {

    public final AttachmentsFragment fragment;
    public final BWAttachment attachment;

    public AttachmentCallback(AttachmentsFragment fragment, BWAttachment attachment) {
        this.fragment = fragment;
        this.attachment = attachment;
    }
}
