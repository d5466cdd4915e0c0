/*
 * Holds the add-address screen so that ResetAddressRunnable, which is built from this object, can
 * reset that screen's action button and flag.
 */
package app.ui;

import com.talvolia.activities.AddAddressActivity;

import app.service.OrganizationService;

public final class AddAddressCallback implements OrganizationService.SyncListener {
    public final AddAddressActivity activity;

        public AddAddressCallback(AddAddressActivity activity) {
            this.activity = activity;
        }
    }
