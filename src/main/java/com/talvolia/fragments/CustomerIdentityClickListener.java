/*
 * Click handler for a job row that opens IdentityHumanActivity on the job's customer identity. It
 * reads the activity through the adapter's activityRef and the job from the row's view holder at
 * click time, so a recycled holder opens whichever job it holds when tapped. The title, identity
 * parcel and org id travel together in one extras bundle, and the new screen slides in from the
 * right.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWJob;

import app.ui.BaseFragmentActivity;
import parcel.HumanIdentityParcel;

public final class CustomerIdentityClickListener implements View.OnClickListener {

    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder item;

    public final Resources resources;

    public CustomerIdentityClickListener(JobListAdapter owner, JobListAdapter.JobViewHolder item, Resources resources) {
        this.owner = owner;
        this.item = item;
        this.resources = resources;
    }

    @Override
    public final void onClick(View v) {
        BaseFragmentActivity a = owner.activityRef.get();
        if(a == null)
            return;

        final BWJob job = item.job;
        if(job == null)
            return;

        Intent i = new Intent(owner.getContext(), IdentityHumanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KeyTitle", resources.getString(R.string.job_info_client));
        bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(job.getCustomerIdentity()));
        bundle.putInt("KeyOrgId", job.getOrgId());
        i.putExtras(bundle);
        a.startActivity(i);
        a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
