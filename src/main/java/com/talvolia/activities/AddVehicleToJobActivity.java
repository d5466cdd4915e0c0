/*
 * Shows a single AddVehicleFragment for an organization and a job whose ids come from the
 * launching intent, under a header and a section title. The screen closes with a slide transition
 * when the fragment reports a vehicle added, when onLayoutReady runs, or on back.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.AddVehicleFragment;
import app.ui2.HeaderFragment;
import views.SectionHeaderFragment;

import com.aware360.iDriveAware.R;

public class AddVehicleToJobActivity extends BaseFragmentActivity implements AddVehicleFragment.OnVehicleAddedListener {

    /**
     * Both ids are -1 when the intent lacks the extra; that value is forwarded to the fragment
     * unchanged.
     */
    public int orgId;
    public int jobId;

    @Override
    public final void onContainerReady(ServiceFactory services)
    {
        Intent intent = getIntent();
        orgId = intent.getIntExtra("KEY_ORG_ID", -1);
        jobId = intent.getIntExtra("KEY_JOB_ID", -1);

        clearTopLayout();
        {
            HeaderFragment title = HeaderFragment.newInstance(getString(R.string.Add_vehicle), true, 0);
            showHeaderFragment(title);
        }

        clearMiddleLayout();
        {
            showInMiddle(SectionHeaderFragment.newInstance(getString(R.string.ChooseOrAddVehicle), false));
            Fragment addVehicle = new AddVehicleFragment();
            Bundle args = new Bundle();
            // The fragment reads "keyOrgId" and "keyJobId", which differ from the intent's
            // "KEY_ORG_ID" and "KEY_JOB_ID".
            args.putInt("keyOrgId", orgId);
            args.putInt("keyJobId", jobId);
            addVehicle.setArguments(args);
            showInMiddle(addVehicle);
        }
    }

    @Override
    public final void onLayoutReady()
    {
        onBackPressed();
    }

    /**
     * Every exit route above ends here, so the left-slide-in and right-slide-out animation applies
     * to all of them.
     */
    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onVehicleAdded()
    {
        onBackPressed();
    }

    @Override
    public final void onDataReady()
    {
    }
}
