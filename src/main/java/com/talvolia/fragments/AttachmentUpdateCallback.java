package com.talvolia.fragments;

import app.service.JobRepository;

/**
 * Told how an attachment upload of an AttachmentsFragment ended. The upload handlers
 * (AttachmentAddHandler for a job, AttachmentQueryHandler for an identity) post an
 * AddAttachmentRunnable through runOnUi when the attachment came back, or call onFailure.
 */
public final class AttachmentUpdateCallback implements JobRepository.JobEventListener {
    public final AttachmentsFragment fragment;

    public AttachmentUpdateCallback(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }

    /** Runs the UI work on the fragment's thread; nothing runs once it is detached. */
    public final void runOnUi(Runnable runnable) {
        fragment.runOnUiThreadSafe(runnable);
    }

    /** The upload failed: an error toast shows. */
    public final void onFailure() {
        runOnUi(new AddAttachmentErrorRunnable(this));
    }
}
