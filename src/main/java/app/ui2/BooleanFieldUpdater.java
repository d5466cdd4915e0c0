/*
 * Handles the answer from a yes/no dialog for a boolean organization field on the profile screen.
 * It resets the field's row, sends the checked value to the server and then writes Yes or No back
 * into the row. On success the field model takes the checked value. On failure the row shows the
 * text for the value captured at construction, and map data is refreshed.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.CallbackListener2;
import app.service.OrganizationService;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class BooleanFieldUpdater implements Dialogs2.BooleanCallback {
    public final ProfileFragment fragment;
    public final String fieldKey;
    public final BWOrgFieldBoolean field;
    public final boolean value;
    public final Context context;

    public BooleanFieldUpdater(ProfileFragment fragment, String fieldKey, BWOrgFieldBoolean field, boolean value, Context context) {
        this.fragment = fragment;
        this.fieldKey = fieldKey;
        this.field = field;
        this.value = value;
        this.context = context;
    }

    @Override
    public void onResult(final boolean checked) {
        // With no identity the dialog answer is dropped, and no request is sent.
        if (fragment.getIdentity() == null) return;

        // The row is reset before the request. Both callbacks below set its text again, so either
        // outcome ends with Yes or No shown.
        ProfileFragment.resetItem(this.fragment, this.fieldKey);

        int id = this.field.getId();
        final ProfileFragment fragment = this.fragment;
        final String key = this.fieldKey;
        final BWOrgFieldBoolean field = this.field;
        final boolean value = this.value;
        final android.content.Context ctx = this.context;
        CallbackListener2 adapterListener = new CallbackListener2(new OrganizationService.ResultCallback() {
            @Override
            public void onFailure(String errorMessage) {
                // The failure text comes from the constructor's value, not from checked, so the
                // row returns to what it showed before the dialog.
                String text = value ? fragment.getString(R.string.yes) : fragment.getString(R.string.no);
                ProfileFragment.setItemText(fragment, text, key);
                MapPointUtils.refreshMapData(ctx);
            }

            @Override
            public void onSuccess() {
                // The model changes only after the server accepts the value. A failed call leaves
                // the field's current value untouched.
                field.setCurrentValue(checked);
                String text = checked ? fragment.getString(R.string.yes) : fragment.getString(R.string.no);
                ProfileFragment.setItemText(fragment, text, key);
            }
        });
        FleetManager.SetMyIdentityOrgFieldBool(id, checked, adapterListener);
    }
}
