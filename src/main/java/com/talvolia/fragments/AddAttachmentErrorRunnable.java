package com.talvolia.fragments;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

/**
 * Shows the add-attachment error toast on the fragment's activity.
 */
public final class AddAttachmentErrorRunnable
  implements Runnable
{
    public final AttachmentsFragment.AttachmentUpdateCallback outer;

    @Override
    public void run()
    {
        Toast.makeText(outer.wrapper.listener.fragment.getActivity(),
          outer.wrapper.listener.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG)
          .show();
    }

    public AddAttachmentErrorRunnable(AttachmentsFragment.AttachmentUpdateCallback outer)
    {
        this.outer = outer;
    }
}
