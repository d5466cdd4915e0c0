/*
 * Handles a whole number entered for one numeric organization field on the profile screen. It
 * sends the number to the server, then shows the new value on success or the prior value on
 * failure.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.OrganizationService;
import app.service.StatusCompletionAdapter;

import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class OrgFieldNumberListener implements Dialogs2.IntCallback {

    public final ProfileFragment profileFragment;
    public final String fieldKey;
    public final BWOrgFieldNumber field;
    /**
     * Previous value, shown again on failure through String.valueOf. A prior 12.0 therefore
     * appears as "12.0", while a successful 12 appears as "12".
     */
    public final Double value;
    public final Context context;

    public OrgFieldNumberListener(ProfileFragment profileFragment, String fieldKey, BWOrgFieldNumber field, Double value, Context context) {
        this.profileFragment = profileFragment;
        this.fieldKey = fieldKey;
        this.field = field;
        this.value = value;
        this.context = context;
    }

    @Override
    public void onIntEntered(int intValue) {
        // With no session service, the entry is dropped and no request is made.
        if (profileFragment.getSessionService() == null) {
            return;
        }

        ProfileFragment.resetItem(profileFragment, fieldKey);

        OrganizationService.ResultCallback callback = new OrganizationService.ResultCallback() {
            @Override
            public void onFailure(String error) {
                ProfileFragment.setItemText(profileFragment, String.valueOf(value), fieldKey);
                MapPointUtils.showFailure(context);
            }

            @Override
            public void onSuccess() {
                // The field keeps its old value unless the server reports success.
                field.setCurrentValue(intValue);
                ProfileFragment.setItemText(profileFragment, String.valueOf(intValue), fieldKey);
            }
        };

        // The int is widened to a Double for the request; for example, 7 is sent as 7.0. Unlike
        // the date field, completion goes through StatusCompletionAdapter.
        FleetManager.SetMyIdentityOrgFieldNumber(
                field.getId(),
                Double.valueOf(intValue),
                new StatusCompletionAdapter(callback));
    }
}
