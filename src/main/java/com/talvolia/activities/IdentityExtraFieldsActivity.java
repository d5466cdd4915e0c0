/*
 * Hosts IdentityExtraFieldsFragment and passes the "KeyDisplayFromLaunch" extra on to it under the
 * same key. When that flag is set, the header is hidden and back returns to LauncherActivity
 * instead of the previous screen.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;

import app.ui.BaseFragmentActivity;

import app.service.ServiceFactory;

import app.ui2.HeaderFragment;
import app.ui2.IdentityExtraFieldsFragment;

public class IdentityExtraFieldsActivity extends BaseFragmentActivity {

    public boolean displayFromLaunch = false;

    @Override
    public final void onDataReady() {

    }

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {

        // Without extras the flag stays false, giving the normal header and back behaviour.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            displayFromLaunch = extras.getBoolean("KeyDisplayFromLaunch", false);
        }

        clearTopLayout();

        if (!displayFromLaunch) {

            showHeaderFragment(HeaderFragment.newInstance(getResources().getString(R.string.extra_info), true, 0));
        }

        clearMiddleLayout();

        IdentityExtraFieldsFragment identityExtraFieldsFragment = new IdentityExtraFieldsFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("KeyDisplayFromLaunch", displayFromLaunch);
        identityExtraFieldsFragment.setArguments(bundle);

        showInMiddle(identityExtraFieldsFragment);
    }

    @Override
    public final void onLayoutReady() {
        // Closes the screen through the same back handling as a user press.
        onBackPressed();
    }

    @Override
    public final void onBackPressed() {

        // Back presses are ignored while paused is set.
        if (!paused) {

            if (!displayFromLaunch) {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            } else {

                Intent intent = new Intent(this, LauncherActivity.class);

                // CLEAR_TOP with SINGLE_TOP brings an existing LauncherActivity forward and
                // removes the activities above it, instead of starting a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);

                overridePendingTransition(R.anim.stay, R.anim.stay);

                finish();
            }
        }
    }
}
