/*
 * Fills the four identity fields of an IdentityHumanActivity from a personal info lookup: on
 * success each field shows the matching value from BWPersonalInfo through its OrNa getter, and on
 * failure all four show the defaultValue given at construction.
 */
package app.ui;

import android.content.Context;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWPersonalInfo;

import app.service.OrganizationService;

public final class IdentityFieldsCallback implements OrganizationService.PersonalInfoCallback{
    public final IdentityHumanActivity activity;
    public final String defaultValue;

    public IdentityFieldsCallback(IdentityHumanActivity activity, String defaultValue) {
        this.activity = activity;
        this.defaultValue = defaultValue;
    }

    @Override
    public void onResult(BWPersonalInfo info) {
        Context context = activity.getApplicationContext();

        activity.f_Title.showBodyText(info.getTitleOrNa(context));
        activity.f_firstName.showBodyText(info.getFirstNameOrNa(context));
        activity.f_lastName.showBodyText(info.getLastNameOrNa(context));
        activity.f_username.showBodyText(info.getUsernameOrNa(context));
    }

    @Override
    public void onFailure(){
        // Failure puts the same text in every field, with no per-field detail.
        activity.f_Title.showBodyText(defaultValue);
        activity.f_firstName.showBodyText(defaultValue);
        activity.f_lastName.showBodyText(defaultValue);
        activity.f_username.showBodyText(defaultValue);
    }
}
