/*
 * Checked-change listener for a job row's chip group that opens IdentityHumanActivity for the
 * person stored as the tapped chip's tag. The chip is unchecked before anything else, so no
 * selection stays in the group. The chip, its tag, the activity and the job are then checked for
 * null in turn, and any missing one ends the call before an intent is built.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.ui.BaseFragmentActivity;
import parcel.HumanIdentityParcel;

public final class HumanIdentityChipListener implements ChipGroup.OnCheckedChangeListener {

    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder item;

    public final Resources resources;

    public HumanIdentityChipListener(JobListAdapter owner, JobListAdapter.JobViewHolder item, Resources resources) {
        this.owner = owner;
        this.item = item;
        this.resources = resources;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, int checkedId) {

        final Chip chip = group.findViewById(checkedId);
        if(chip == null)
            return;

        // Only a chip that is now checked proceeds; unchecking it next lets the same chip be
        // tapped again for another launch.
        if(!chip.isChecked())
            return;

        chip.setChecked(false);

        BWHumanIdentity human = (BWHumanIdentity)chip.getTag();
        if(human == null)
            return;

        BaseFragmentActivity a = owner.activityRef.get();
        if(a == null)
            return;

        BWJob job = item.job;
        if(job == null)
            return;

        Intent i = new Intent(owner.getContext(), IdentityHumanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KeyTitle", resources.getString(R.string.job_info_client));
        bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(human));
        // The org id still comes from the row's job, while the identity shown is the chip's person
        // rather than the job's customer.
        bundle.putInt("KeyOrgId", job.getOrgId());
        i.putExtras(bundle);
        a.startActivity(i);
        a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
