/*
 * Listens for click broadcasts and, for the add-attachment item's click id, opens the fragment's
 * attachment picker anchored to that item's primary view. The picker opens only when the fragment
 * has a nonzero object id and, for jobs, when the job service still returns the job.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;

public final class AttachmentResultReceiver
  extends BroadcastReceiver
{
    public final AttachmentsFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
            return;

        // only clicks on the add-attachment item open the picker
        int id = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");
        // Any other click id ends the broadcast with no effect.
        if (id == 3267281)
        {
            if (fragment.objectId != 0)
            {
                if (fragment.objectType == AttachmentsFragment.ObjectType.eJob)
                {
                    // A job id whose job is no longer found stops here, so no picker opens for a
                    // missing job.
                    BWJob j = fragment.getJobService().getJob(fragment.objectId);
                    if (j == null)
                        return;
                }
                // The anchor fragment is looked up in the child fragment manager on each
                // broadcast, not cached.
                InfoItemTextFragment fg = (InfoItemTextFragment) fragment.getChildFragmentManager()
                  .findFragmentById(R.id.add_attachment_fragment);
                fragment.attachmentPicker.show(fg.getPrimaryView());
            }
        }
    }

    public AttachmentResultReceiver(AttachmentsFragment fragment)
    {
        this.fragment = fragment;
    }
}
