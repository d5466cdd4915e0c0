/*
 * Fills the profile fragment's first three items, keyed "0", "1" and "2", with the fetched title,
 * first name and last name.
 */
package app.ui2;

import android.content.Context;

import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.fragments.ProfileFragment;

import app.service.OrganizationService;

public final class PersonalInfoCallback implements OrganizationService.PersonalInfoCallback {

    public final ProfileFragment fragment;
    public final Context context;

    public PersonalInfoCallback(ProfileFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onFailure() {
        // On failure, all three items are blanked and dirty is left unchanged.
        ProfileFragment.setItemText(fragment, "", String.valueOf(0));
        ProfileFragment.setItemText(fragment, "", String.valueOf(1));
        ProfileFragment.setItemText(fragment, "", String.valueOf(2));
    }

    @Override
    public void onResult(BWPersonalInfo userInfo) {
        // dirty is set only on a successful result, before the items are written.
        fragment.dirty = true;
        ProfileFragment.setItemText(fragment, userInfo.getTitleOrEmpty(context), String.valueOf(0));
        ProfileFragment.setItemText(fragment, userInfo.getFirstNameOrEmpty(context), String.valueOf(1));
        ProfileFragment.setItemText(fragment, userInfo.getLastNameOrEmpty(context), String.valueOf(2));
    }

}
