package com.talvolia.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

import app.core.Section;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.JobLogsFragment;
import app.ui2.TabButtonsFragment;
import app.lifecycle.ActivityTracker;

import java.util.Objects;

/**
 * Jobs log screen: the job log list in the middle, a divider and the tab bar at the bottom,
 * and a header titled with the Community string.
 */
public class JobLogsActivity extends BaseFragmentActivity {

    public JobLogsActivity() {}


    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {

        status = Section.JOBLOGS;
        clearMiddleLayout();

        Fragment detailFragment = new JobLogsFragment();
        showInMiddle(detailFragment);

        HeaderFragment headerFrag = HeaderFragment.newInstance(getResources().getString(R.string.Community), false, 0);

        showHeaderFragment(headerFrag);

        // The bottom region is cleared before refilling, so a divider is added and then the tab
        // bar.
        clearBottomLayout();
        showInBottom(new DividerFactory());
        Fragment score = new TabButtonsFragment();
        showInBottom(score);
    }

    @Override
    public final void onLayoutReady() {

    }

    @Override
    public final void onDataReady() {

    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fails fast if service 30 is not registered
        Objects.requireNonNull((ActivityTracker) getServiceContainer().getService(30));
        // The service lookup runs before super, so a missing service throws here and the result is
        // never passed on.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
