/*
 * Shows the user account screen: a header with a back button over a UserAccountFragment in the
 * scrollable area. onResume calls onContainerReady again, so the header and fragment are cleared
 * and rebuilt on every resume. The layout-ready callback closes the activity with reversed slide
 * animations.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

import app.ui2.HeaderFragment;
import app.ui2.UserAccountFragment;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

public class UserAccountActivity
        extends BaseFragmentActivity {

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        final AccountManager accountService = (AccountManager)
                factory.getService(23);
        this.clearTopLayout();
        this.showHeaderFragment( HeaderFragment.newInstance( this.getResources().getString(R.string.account), true, 0) );
        // Clearing first means each rebuild on resume replaces the previous fragment instead of
        // adding another.
        this.clearScrollableLayout();
        final Fragment userInfo = new UserAccountFragment();
        final Bundle bundle = new Bundle();
        userInfo.setArguments(bundle);
        this.showInScrollable(userInfo);
    }

    @Override
    public final void onLayoutReady() {
        // Calls super.onBackPressed directly, since this class does not override Back.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The container from getServiceContainer is passed as the factory argument.
        onContainerReady(this.getServiceContainer());
    }
}
