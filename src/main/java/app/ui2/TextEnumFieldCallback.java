package app.ui2;

import android.content.Context;

import com.mivaren.context.FleetManager;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.fragments.ProfileFragment;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.CompletionAdapter;
import app.service.OrganizationService;

/**
 * Saves the value picked for a choice-list organization field of the user's identity (the
 * choice is sent as the field's text), then shows the new value, or the one from before the edit
 * when the server refuses it.
 */
public final class TextEnumFieldCallback implements Dialogs2.TextCallback {
    public final ProfileFragment profileFragment;
    public final String fieldKey;
    public final BWOrgFieldTextEnum field;
    /** The value before the edit, shown again when the save fails. */
    public final String value;
    public final Context context;

    public TextEnumFieldCallback(ProfileFragment profileFragment, String fieldKey, BWOrgFieldTextEnum field,
                                 String value, Context context) {
        this.profileFragment = profileFragment;
        this.fieldKey = fieldKey;
        this.field = field;
        this.value = value;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        // Without a loaded identity there is nothing to update.
        if (profileFragment.getIdentity() == null) {
            return;
        }
        ProfileFragment.resetItem(profileFragment, fieldKey);
        OrganizationService.ResultCallback callback = new OrganizationService.ResultCallback() {
            @Override
            public void onSuccess() {
                // The field keeps the choice only once the server has it.
                field.setCurrentValue(text);
                ProfileFragment.setItemText(profileFragment, text, fieldKey);
            }

            @Override
            public void onFailure(String message) {
                ProfileFragment.setItemText(profileFragment, value, fieldKey);
                MapPointUtils.notifyUpdate(context);
            }
        };
        FleetManager.SetMyIdentityOrgFieldText(field.getId(), text, new CompletionAdapter(callback));
    }
}
