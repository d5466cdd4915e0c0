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
        // The OrNa getters take the application context; info must not be null.
        Context context = activity.getApplicationContext();

        activity.titleFragment.setValue(info.getTitleOrNa(context));
        activity.firstNameFragment.setValue(info.getFirstNameOrNa(context));
        activity.lastNameFragment.setValue(info.getLastNameOrNa(context));
        activity.usernameFragment.setValue(info.getUsernameOrNa(context));
    }

    @Override
    public void onFailure(){
        // On failure all four fields show defaultValue.
        activity.titleFragment.setValue(defaultValue);
        activity.firstNameFragment.setValue(defaultValue);
        activity.lastNameFragment.setValue(defaultValue);
        activity.usernameFragment.setValue(defaultValue);
    }
}
