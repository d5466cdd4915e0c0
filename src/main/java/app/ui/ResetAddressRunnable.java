/*
 * Undoes the busy state of the add-address screen. It hides the action button's spinner, clears
 * the finishing flag so the screen can act again, and shows a generic error.
 */
package app.ui;

import com.talvolia.activities.AddAddressActivity;

import app.map.delegate.MapPointUtils;

public final class ResetAddressRunnable implements Runnable {
    public final AddAddressCallback host;

    @Override
    public final void run() {
        this.host.activity.actionButton.hideLoading();
        AddAddressActivity addressActivity = this.host.activity;
        addressActivity.finishing = false;
        MapPointUtils.showError(addressActivity.getApplicationContext());
    }

    public ResetAddressRunnable(AddAddressCallback host) {
        this.host = host;
    }
}
