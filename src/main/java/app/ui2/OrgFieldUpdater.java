/*
 * Dialog callback that sends the text typed for one organization text field of the profile's
 * identity. It resets the profile item to the previous value and then calls FleetManager through a
 * CompletionAdapter that wraps a result callback. On success the field model and the item take the
 * typed text; on failure the item shows the newValue given at construction and
 * MapPointUtils.notifyUpdate runs with the stored context.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.CompletionAdapter;
import app.service.OrganizationService;

import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class OrgFieldUpdater implements Dialogs2.TextCallback {
    final public ProfileFragment profileFragment;
    final public String previousValue;
    final public BWOrgFieldText orgFieldText;
    final public String newValue;
    final public Context context;

    public OrgFieldUpdater(ProfileFragment profileFragment,
            String previousValue, BWOrgFieldText orgFieldText, String newValue, Context context)
    {
        this.profileFragment = profileFragment;
        this.previousValue = previousValue;
        this.orgFieldText = orgFieldText;
        this.newValue = newValue;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        // Without an identity on the profile fragment the typed text is dropped and no request is
        // sent.
        if (this.profileFragment.getIdentity() == null) {
            return;
        }

        // The reset runs before the request is sent, so it happens whatever the result turns out
        // to be.
        ProfileFragment.resetItem(this.profileFragment, this.previousValue);

        int id = this.orgFieldText.getId();

        OrganizationService.ResultCallback resultCallback =
                new OrganizationService.ResultCallback()
                {
                    @Override
                    public void onSuccess() {
                        // The model keeps the typed text only after the server call succeeds.
                        orgFieldText.setCurrentValue(text);
                        ProfileFragment.setItemText(profileFragment, text, previousValue);
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure the item is given newValue, the value passed to the
                        // constructor, not the text that was rejected.
                        ProfileFragment.setItemText(profileFragment, newValue, previousValue);
                        MapPointUtils.notifyUpdate(context);
                    }
                };

        CompletionAdapter handler = new CompletionAdapter(resultCallback);
        FleetManager.SetMyIdentityOrgFieldText(id, text, handler);
    }
}
