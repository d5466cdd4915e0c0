/*
 * Adds an attachment to the fragment's list and refreshes the list's adapter, unless an attachment
 * with the same id is already there. In both cases it then shows the success toast.
 */
package com.talvolia.fragments;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAttachment;

public final class AddAttachmentRunnable
  implements Runnable
{
    public final BWAttachment attachment;
    public final AttachmentUpdateCallback outer;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void run()
    {
        boolean found = false;
        // Linear scan by id. A duplicate id leaves both the list and the adapter untouched.
        for (BWAttachment a : outer.fragment.attachments)
            if (a.getId() == attachment.getId())
            {
                found = true;
                break;
            }

        if (!found)
        {
            outer.fragment.attachments.add(attachment);
            outer.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }

        // The success toast also appears when the attachment was a duplicate and nothing was
        // added.
        Toast.makeText(outer.fragment.getActivity(),
          outer.fragment.getString(R.string.AddAttachmentSuccess), Toast.LENGTH_LONG)
          .show();
    }

    public AddAttachmentRunnable(AttachmentUpdateCallback outer,
      BWAttachment attachment)
    {
        this.outer = outer;
        this.attachment = attachment;
    }
}
