/*
 * Handles the outcome of an address delete on the add-address screen, and acts only while
 * runIfActive lets the screen be updated. Both outcomes stop the delete button's spinner and clear
 * the finishing flag that AddressDeleteClickListener set. A success also hands the deleted address
 * back to the calling screen. A failure shows a generic error instead of the given description.
 */
package app.ui;

import android.content.Intent;

import com.talvolia.activities.AddAddressActivity;

import app.map.delegate.MapPointUtils;
import app.model.AddressExtra;
import app.service.OrganizationService;

public final class AddressDeleteCallback implements OrganizationService.ResultCallback {
    public final AddAddressActivity activity;

    @Override
    public final void onSuccess() {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                AddressDeleteCallback.this.activity.deleteButton.hideLoading();
                AddressDeleteCallback.this.activity.finishing = false;
                Intent intent = new Intent();
                // The address is wrapped in AddressExtra under KEY_ADDRESS_DELETED, so the caller
                // can tell which entry went away.
                intent.putExtra("KEY_ADDRESS_DELETED", new AddressExtra(AddressDeleteCallback.this.activity.address));
                // -1 is Activity.RESULT_OK, so the caller treats the returned intent as a
                // completed delete.
                AddressDeleteCallback.this.activity.setResult(-1, intent);
                AddressDeleteCallback.this.activity.onLayoutReady();
            }
        });
    }

    @Override
    public final void onFailure(String errorDesc) {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                AddressDeleteCallback.this.activity.deleteButton.hideLoading();
                AddressDeleteCallback.this.activity.finishing = false;
                MapPointUtils.showError(AddressDeleteCallback.this.activity.getApplicationContext());
            }
        });
    }

    public AddressDeleteCallback(AddAddressActivity addAddressActivity) {
        this.activity = addAddressActivity;
    }
}
