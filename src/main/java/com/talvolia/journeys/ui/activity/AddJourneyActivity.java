/*
 * Screen for adding a journey: once the base activity signals that its container is ready, it
 * shows a header and places an AddJourneyFragment in the middle area, passing along the caller's
 * job id. Back navigation first hides the keyboard.
 */
package com.talvolia.journeys.ui.activity;

import android.os.Bundle;

import com.aware360.iDriveAware.R;

import app.ui2.HeaderFragment;
import app.journey3.AddJourneyFragment;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

public class AddJourneyActivity extends BaseFragmentActivity {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onContainerReady(ServiceFactory serviceFactory) {
        clearTopLayout();
        HeaderFragment headerFragment = HeaderFragment.newInstance(getString(R.string.New_Journey), true, 0);
        showHeaderFragment(headerFragment);
        // A missing JobId extra yields -1, which is forwarded unchanged to the fragment.
        int jobId = getIntent().getIntExtra("JobId",-1);
        AddJourneyFragment journeyFragment = new AddJourneyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("JobId",jobId);
        journeyFragment.setArguments(bundle);
        clearMiddleLayout();
        showInMiddle(journeyFragment);
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onLayoutReady() {
        // Layout readiness is handled as a back press, so it hides the keyboard and leaves this
        // screen.
        onBackPressed();
    }

}
