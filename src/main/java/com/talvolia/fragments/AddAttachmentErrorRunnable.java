/*
 * Shows a long toast with the add-attachment error text, taking both the activity and the string
 * from the fragment reached through the given callback.
 */
package com.talvolia.fragments;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class AddAttachmentErrorRunnable
  implements Runnable
{
    public final AttachmentUpdateCallback outer;

    @Override
    public void run()
    {
        Toast.makeText(outer.fragment.getActivity(),
          outer.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG)
          .show();
    }

    public AddAttachmentErrorRunnable(AttachmentUpdateCallback outer)
    {
        this.outer = outer;
    }
}
