/*
 * Click handler that opens IdentityVehicleActivity for the entity identity of a row's job, passing
 * it as a VehicleIdentityParcel with the job's org id in one extras bundle. The activity and job
 * are read at click time and a missing one ends the call. Unlike the customer identity handler it
 * passes no title, and the new screen slides in from the right.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWJob;

import app.ui.BaseFragmentActivity;
import parcel.VehicleIdentityParcel;

public final class VehicleIdentityClickListener implements View.OnClickListener {

    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder item;

    public VehicleIdentityClickListener(JobListAdapter owner, JobListAdapter.JobViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        final BaseFragmentActivity a = owner.activityRef.get();
        if(a == null)
            return;

        final BWJob job = item.job;
        if(job == null)
            return;

        final Intent i = new Intent(owner.getContext(), IdentityVehicleActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(job.getEntityIdentity()));
        bundle.putInt("KeyOrgId", job.getOrgId());
        i.putExtras(bundle);
        a.startActivity(i);
        a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
