/*
 * Finishes an address update once the server answers. Both outcomes hide the loading state and
 * clear the finishing flag so the screen takes clicks again, and both run on the UI thread only
 * while the activity is still active. On success the edited address goes back to the caller as the
 * activity result; on failure the screen stays open and the map points are refreshed.
 */
package app.ui;

import android.content.Intent;

import com.talvolia.activities.AddAddressActivity;

import app.map.delegate.MapPointUtils;
import app.model.AddressExtra;
import app.service.OrganizationService;

public final class AddAddressSyncCallback implements OrganizationService.ResultCallback {
    public final AddAddressActivity activity;

    @Override
    public final void onSuccess() {
        activity.runIfActive(new Runnable() {
            @Override
            public final void run() {
                AddAddressSyncCallback.this.activity.actionButton.hideLoading();
                AddAddressSyncCallback.this.activity.finishing = false;
                Intent intent = new Intent();
                AddressExtra address = new AddressExtra(AddAddressSyncCallback.this.activity.address);
                // An update keeps the address's id: the caller drops the old one by that id and
                // takes the new one, as it swaps an edited phone.
                intent.putExtra("KEY_ADDRESS_DELETED", address);
                intent.putExtra("KEY_ADDRESS_ADDED", address);
                // -1 is Activity.RESULT_OK; the same extra is under both keys, as the comment
                // above explains.
                AddAddressSyncCallback.this.activity.setResult(-1, intent);
                // After the result is set, onLayoutReady lets the activity react to the finished
                // save.
                AddAddressSyncCallback.this.activity.onLayoutReady();
            }
        });
    }

    @Override
    public final void onFailure(String errorMessage) {
        activity.runIfActive(new Runnable() {
            @Override
            public final void run() {
                AddAddressSyncCallback.this.activity.actionButton.hideLoading();
                AddAddressSyncCallback.this.activity.finishing = false;
                // No result is set, so the user stays on the form with the edits kept and can
                // press save again.
                MapPointUtils.refreshMapPoints(AddAddressSyncCallback.this.activity.getApplicationContext());
            }
        });
    }

    public AddAddressSyncCallback(AddAddressActivity activity) {
        this.activity = activity;
    }
}
