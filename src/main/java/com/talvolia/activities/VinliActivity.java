/*
 * Screen that makes sure the token service holds a token. If a token is already present,
 * onContainerReady exits at once through onLayoutReady. Otherwise it shows the loading dialog and
 * asks the auth service's network client to fetch a token, through a handler that reports to a
 * callback built on this activity. Cancelling login also exits.
 */
package com.talvolia.activities;

import androidx.fragment.app.Fragment;

import app.service.AuthService;
import app.service.ServiceFactory;
import app.service.VinliTokenErrorHandler;
import app.service.VinliTokenService;
import app.ui.BaseFragmentActivity;
import app.ui.VinliCallback;
import app.ui2.HeaderFragment;
import app.ui2.LoginFragment2;

import com.aware360.iDriveAware.R;

public class VinliActivity extends BaseFragmentActivity implements LoginFragment2.LoginListener {

    public VinliTokenService vinliManager;

    @Override
    public final void onContainerReady(ServiceFactory container) {
        this.vinliManager = (VinliTokenService) container.getService(28);
        clearTopLayout();

        // add header

        Fragment headerFragment = HeaderFragment.newInstance(getResources().getString(R.string.vinli_diagnostics), true, 0);
        showHeaderFragment(headerFragment);

        // In both branches clearBottomLayout below still runs, after the exit call or after the
        // fetch has been started.
        if (this.vinliManager.vinliToken != null) {
            onLayoutReady();
        } else {
            // no token yet: request one in the background
            showLoadingDialog();
            VinliTokenService manager = this.vinliManager;
            VinliCallback callback = new VinliCallback(this);
            AuthService authService = manager.account;
            VinliTokenErrorHandler handler = new VinliTokenErrorHandler(manager, callback);
            authService.networkClient.fetchVinliToken(handler);
        }
        clearBottomLayout();
    }

    @Override
    public final void onLayoutReady() {

        // exit

        onBackPressed();
        // Back animation that slides the screen out to the right.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {}

    @Override
    public final void onLoginSuccess() {}

    @Override
    public final void onLoginCancel() {
        onLayoutReady();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }
}
