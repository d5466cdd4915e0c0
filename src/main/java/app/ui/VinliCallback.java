/*
 * Handles the outcome of loading a Vinli token for VinliActivity, and acts only while the screen
 * is active. Both paths first dismiss the loading dialog. Success lays the screen out. onLoaded,
 * which receives an error, replaces the scrollable content with a fresh login form.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvolia.activities.VinliActivity;

import app.api.ApiError;
import app.service.VinliTokenService;
import app.ui2.LoginFragment2;

public final class VinliCallback implements VinliTokenService.VinliLoadListener {
    public final VinliActivity activity;

    @Override
    public final void onSuccess() {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                VinliCallback.this.activity.dismissLoadingDialog();
                VinliCallback.this.activity.onLayoutReady();
            }
        });
    }

    @Override
    public final void onLoaded(ApiError error) {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                // The error passed in is not shown to the user.
                VinliCallback.this.activity.dismissLoadingDialog();
                BaseFragmentActivity baseActivity = VinliCallback.this.activity;
                // Clearing first keeps the login form from being added under the old content.
                baseActivity.clearScrollableLayout();
                Fragment loginFrag = new LoginFragment2();
                // The login form gets an empty argument bundle.
                loginFrag.setArguments(new Bundle());
                baseActivity.showInScrollable(loginFrag);
            }
        });
    }

    public VinliCallback(VinliActivity vinliActivity) {
        this.activity = vinliActivity;
    }
}
