package com.talvolia.fragments;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAttachment;

/**
 * Adds the attachment to the fragment's list and shows a success toast.
 */
public final class AddAttachmentRunnable
  implements Runnable
{
    public final BWAttachment attachment;
    public final AttachmentsFragment.AttachmentUpdateCallback outer;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void run()
    {
        boolean found = false;
        // Skips the add when an attachment with the same id is already listed, so a repeated
        // result is not shown twice. The toast shows either way.
        for (BWAttachment a : outer.wrapper.listener.fragment.attachments)
            if (a.getId() == attachment.getId())
            {
                found = true;
                break;
            }

        if (!found)
        {
            outer.wrapper.listener.fragment.attachments.add(attachment);
            outer.wrapper.listener.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }

        Toast.makeText(outer.wrapper.listener.fragment.getActivity(),
          outer.wrapper.listener.fragment.getString(R.string.AddAttachmentSuccess), Toast.LENGTH_LONG)
          .show();
    }

    public AddAttachmentRunnable(AttachmentsFragment.AttachmentUpdateCallback outer,
      BWAttachment attachment)
    {
        this.outer = outer;
        this.attachment = attachment;
    }
}
