/*
 * Same flow as ProfileNameCallbackB, except that the entered value goes into the first identity
 * argument of FleetManager.UpdateMyIdentity and the reply is wrapped in a RemoveItemListener. The
 * item keyed by firstName is reset before the request. A successful update shows the new value,
 * while a failure puts the lastName text back and shows an error through MapPointUtils.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.OrganizationService;
import app.service.RemoveItemListener;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class ProfileUpdateCallbackA implements Dialogs2.TextCallback {
    public final ProfileFragment profileFragment;
    public final String firstName;
    public final String lastName;
    public final Context context;

    public ProfileUpdateCallbackA(ProfileFragment profileFragment, String firstName, String lastName, Context context) {
        this.profileFragment = profileFragment;
        this.firstName = firstName;
        this.lastName = lastName;
        this.context = context;
    }

    @Override
    public final void onTextEntered(String value) {
        final ProfileFragment profileFragment = this.profileFragment;
        final String lastName = this.lastName;
        final String firstName = this.firstName;
        final Context context = this.context;
        final OrganizationService organizationService = profileFragment.getSessionService();
        // When the session service is null, the edit is dropped silently and no request is made.
        if (organizationService == null) {
            return;
        }
        ProfileFragment.resetItem(profileFragment, firstName);
        OrganizationService.ResultCallback callback = new OrganizationService.ResultCallback() {
            @Override
            public final void onFailure(String str) {
                // The failure path restores lastName, the text that was shown before the edit.
                ProfileFragment.setItemText(profileFragment, lastName, firstName);
                MapPointUtils.showError(context);
            }

            @Override
            public final void onSuccess() {
                ProfileFragment.setItemText(profileFragment, value, firstName);
            }
        };
        // The other five fields are null; only the first identity argument is being changed here.
        FleetManager.UpdateMyIdentity(value, null, null, null, null, null, new RemoveItemListener(organizationService, value, callback));
    }
}
