/*
 * Callback for a text dialog that sends the entered value as the second identity argument of
 * FleetManager.UpdateMyIdentity, leaving the other five null. The item keyed by firstName is reset
 * right away. On success it shows the new value, and on failure it goes back to the lastName text
 * and shows an error. The server reply reaches this callback through an UpdateItemListener that
 * also receives the session service and the value.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.OrganizationService;
import app.service.UpdateItemListener;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class ProfileNameCallbackB implements Dialogs2.TextCallback {
    public final ProfileFragment profileFragment;
    public final String firstName;
    public final String lastName;
    public final Context context;

    public ProfileNameCallbackB(ProfileFragment profileFragment, String firstName, String lastName, Context context) {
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
        // Without a session service, as when the fragment is detached, the entered text is
        // discarded and nothing is shown or sent.
        if (organizationService == null) {
            return;
        }
        // The reset happens before the request, so the item appears pending until one of the
        // result callbacks below sets its text.
        ProfileFragment.resetItem(profileFragment, firstName);
        OrganizationService.ResultCallback callback = new OrganizationService.ResultCallback() {
            @Override
            public final void onFailure(String str) {
                // On failure the item shows lastName again, the text it held before the edit.
                ProfileFragment.setItemText(profileFragment, lastName, firstName);
                MapPointUtils.showError(context);
            }

            @Override
            public final void onSuccess() {
                ProfileFragment.setItemText(profileFragment, value, firstName);
            }
        };
        FleetManager.UpdateMyIdentity(null, value, null, null, null, null, new UpdateItemListener(organizationService, value, callback));
    }
}
