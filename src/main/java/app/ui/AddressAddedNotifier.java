/*
 * Runs on the UI thread after a new address is created: it stores the server's new id in the
 * address, unlocks the screen and returns the address as an OK result under the added key only.
 */
package app.ui;

import android.content.Intent;

import app.model.AddressExtra;

public final class AddressAddedNotifier implements Runnable {
    public final int addressId;
    public final AddAddressCallback parent;

    @Override
    public final void run() {
        // The id has to be set before AddressExtra is built so the returned extra carries the new
        // id.
        this.parent.activity.address.setId(this.addressId);
        this.parent.activity.actionButton.hideLoading();
        this.parent.activity.finishing = false;
        Intent intent = new Intent();
        AddressExtra address = new AddressExtra(this.parent.activity.address);
        intent.putExtra("KEY_ADDRESS_ADDED", address);
        this.parent.activity.setResult(-1, intent);
        this.parent.activity.onLayoutReady();
    }

    public AddressAddedNotifier(AddAddressCallback parent, int addressId) {
        super();
        this.parent = parent;
        this.addressId = addressId;
    }
}
