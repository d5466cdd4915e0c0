/*
 * Confirms an address delete from a dialog button. It marks the screen busy, shows the delete
 * button's spinner and asks FleetManager to delete the address by id, and AddressDeleteCallback,
 * wrapped in ListenerForwarder, receives the outcome.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.activities.AddAddressActivity;
import com.mivaren.context.FleetManager;

import app.service.ListenerForwarder;

public final class AddressDeleteClickListener implements DialogInterface.OnClickListener {
    public final AddAddressActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AddAddressActivity addressActivity = this.activity;
        int index = AddAddressActivity.DEFAULT_INDEX;
        // Without an application context or a schedule service nothing happens, and the flag and
        // spinner stay as they were.
        if (addressActivity.getApplicationContext() != null) {
            if (this.activity.getScheduleService() != null) {
                // finishing stays true until AddressDeleteCallback clears it on success or
                // failure.
                this.activity.finishing = true;
                this.activity.deleteButton.showLoading();
                int addressId = this.activity.address.getId();
                AddressDeleteCallback callBack = new AddressDeleteCallback(this.activity);
                FleetManager.DeleteMyIdentityAddress(addressId, new ListenerForwarder(callBack));
            }
        }
    }

    public AddressDeleteClickListener(AddAddressActivity addAddressActivity) {
        this.activity = addAddressActivity;
    }
}
