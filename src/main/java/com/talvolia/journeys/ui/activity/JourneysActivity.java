/*
 * Journey list screen: when the container is ready it shows a header with an add icon and a
 * JourneyListFragment in the middle area. A data-ready signal opens AddJourneyActivity, and back
 * navigation hides the keyboard before leaving with a slide animation.
 */
package com.talvolia.journeys.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;

import app.ui2.HeaderFragment;
import app.journey3.JourneyListFragment;
import app.service.ServiceFactory;
import app.ui.MapBaseActivity;

public class JourneysActivity extends MapBaseActivity {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDataReady() {
        // Starts the add-journey screen without a JobId extra, so that screen passes -1 on to its
        // fragment.
        startActivity(new Intent(this, AddJourneyActivity.class));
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onContainerReady(ServiceFactory serviceFactory) {
        clearTopLayout();
        HeaderFragment headerFragment = HeaderFragment.newInstance(getString(R.string.Journeys), true, R.drawable.ic_add_attachment);
        showHeaderFragment(headerFragment);
        JourneyListFragment journeyListFragment = new JourneyListFragment();
        Bundle bundle = new Bundle();
        journeyListFragment.setArguments(bundle);
        clearMiddleLayout();
        showInMiddle(journeyListFragment);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        // Set after super.onBackPressed so it replaces the default transition of the finishing
        // activity.
        overridePendingTransition(R.anim.left_slide_in,R.anim.right_slide_out);
    }

    @Override
    public void onLayoutReady() {
        onBackPressed();
    }
}
