/*
 * Handles the result of a date-time picker for one date-type organization field on the profile
 * screen. After a confirmed pick, it resets the profile item and sends the new value to the
 * server. On success it stores the value in the field and shows it. On failure it restores the
 * text for the previous rawValue and shows an error.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.OrganizationService;
import app.service.ResultCompletionAdapter;

import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class OrgFieldDateListener implements Dialogs2.DateTimeCallback {

    public final ProfileFragment profileFragment;
    public final String fieldKey;
    public final BWOrgFieldDate field;
    public final Context context;
    /**
     * Value shown before the edit. It is used to restore the item text if the update fails.
     */
    public final long rawValue;

    public OrgFieldDateListener(ProfileFragment profileFragment, String fieldKey, BWOrgFieldDate field, Context context, long rawValue) {
        this.profileFragment = profileFragment;
        this.fieldKey = fieldKey;
        this.field = field;
        this.context = context;
        this.rawValue = rawValue;
    }

    @Override
    public void onDateTime(boolean cancelled, long dateTime) {
        if (cancelled) {
            return;
        }
        // Without a session service, nothing is sent and the item is left as it was.
        if (profileFragment.getSessionService() == null) {
            return;
        }

        ProfileFragment.resetItem(profileFragment, fieldKey);

        OrganizationService.ResultCallback callback =
                new OrganizationService.ResultCallback() {
                    @Override
                    public void onFailure(String error) {
                        ProfileFragment.setItemText(profileFragment,
                                BWOrgFieldDate.getValueString(context, rawValue), fieldKey);
                        MapPointUtils.showFailure(context);
                    }

                    @Override
                    public void onSuccess() {
                        // The field is updated only after the server accepts the value, so a
                        // failure leaves it at its previous value.
                        field.setCurrentValue(dateTime);
                        ProfileFragment.setItemText(profileFragment,
                                BWOrgFieldDate.getValueString(context, dateTime), fieldKey);
                    }
                };
        FleetManager.SetMyIdentityOrgFieldDate(
                field.getId(),
                dateTime,
                new ResultCompletionAdapter(callback));
    }
}
