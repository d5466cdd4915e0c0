/*
 * Handles taps in a job row's attachment list by opening the attachment URL through Navigator with
 * the adapter's current activity. Delete requests are ignored.
 */
package com.talvolia.fragments;

import app.ui.Navigator;

import com.talvolia.datamodel.BWAttachment;

public final class AttachmentActionListener
  implements AttachmentsAdapter.AttachmentClickListener
{
    public final JobListAdapter owner;

    @Override
    public void onAttachmentClick(BWAttachment attachment)
    {
        Navigator.openUrl(owner.activityRef.get(), attachment.getUrl());
    }

    /**
     * Delete taps do nothing from the job list.
     */
    @Override
    public void onAttachmentDelete(BWAttachment attachment)
    {
    }

    public AttachmentActionListener(JobListAdapter owner)
    {
        this.owner = owner;
    }
}
