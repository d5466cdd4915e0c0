/*
 * Routes profile row clicks, which arrive as broadcasts carrying a click id extra, to the matching
 * editor. Name rows open a text input dialog, phone and address rows launch the add activities
 * either empty or preloaded with the tapped item, and organization rows open a dialog chosen by
 * the field's type. Each dialog gets a callback holding the fragment, the row key (the click id as
 * a string), the old value and a context, so the callback can rewrite or restore that row
 * afterwards. Most branches do nothing while the fragment has no context or no activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.AddAddressActivity;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.datamodel.BWOrgProfile;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.ProfileFragment;
import app.core.Dialogs2;
import app.model.AddressExtra;
import app.parcel.PhoneExtra;

import java.util.TimeZone;

public final class ProfileClickReceiver extends BroadcastReceiver {
    public final ProfileFragment fragment;

    public ProfileClickReceiver(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Click ids: 0-2 name items, 10000+ phones, 20000+ addresses, 30000+ organization fields
        final int itemId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");

        if (itemId > -1 && itemId <= 2) {
            switch (itemId) {
                case 0: { // title
                    ProfileFragment profileFragment = fragment;
                    // The key is the click id as a string; the fragment's row text is read under
                    // it, and the callback uses the same key to rewrite that row later.
                    String key = String.valueOf(itemId);
                    Context fragmentContext = profileFragment.getContext();
                    if (fragmentContext != null) {
                        FragmentActivity activity = profileFragment.getActivity();
                        if (activity != null) {
                            Resources resources = profileFragment.getResources();
                            String currentValue = profileFragment.getItemText(key);
                            // The dialog is prefilled with the row's current text;
                            // ProfileValueCallback sends the entry to
                            // FleetManager.UpdateMyIdentity and writes this old text back if the
                            // update fails.
                            Dialogs2.showTextInput(activity, resources.getString(R.string.Title), currentValue,
                                    new ProfileValueCallback(profileFragment, key, currentValue, fragmentContext));
                        }
                    }
                    break;
                }
                case 1: { // first name
                    ProfileFragment profileFragment = fragment;
                    String key = String.valueOf(itemId);
                    // Unlike the title row, the first and last name rows open an editor only while
                    // the fragment's nameEditable flag is set; otherwise the click is ignored.
                    if (profileFragment.nameEditable) {
                        Context fragmentContext = profileFragment.getContext();
                        if (fragmentContext != null) {
                            FragmentActivity activity = profileFragment.getActivity();
                            if (activity != null) {
                                Resources resources = profileFragment.getResources();
                                String currentValue = profileFragment.getItemText(key);
                                Dialogs2.showTextInput(activity, resources.getString(R.string.first_name), currentValue,
                                        new ProfileUpdateCallbackA(profileFragment, key, currentValue, fragmentContext));
                            }
                        }
                    }
                    break;
                }
                case 2: { // last name
                    ProfileFragment profileFragment = fragment;
                    String key = String.valueOf(itemId);
                    if (profileFragment.nameEditable) {
                        Context fragmentContext = profileFragment.getContext();
                        if (fragmentContext != null) {
                            FragmentActivity activity = profileFragment.getActivity();
                            if (activity != null) {
                                Resources resources = profileFragment.getResources();
                                String currentValue = profileFragment.getItemText(key);
                                Dialogs2.showTextInput(activity, resources.getString(R.string.last_name), currentValue,
                                        new ProfileNameCallbackB(profileFragment, key, currentValue, fragmentContext));
                            }
                        }
                    }
                    break;
                }
            }
        } else if (itemId == 10000) {
            ProfileFragment profileFragment = fragment;
            Activity activity = profileFragment.getActivity();
            if (activity != null) {
                // Adding and editing a phone share request code 19870, so the result for both
                // arrives under the same code. overridePendingTransition is called right after the
                // activity starts so the slide animation applies to that transition.
                profileFragment.startActivityForResult(new Intent(activity, AddPhoneActivity.class), 19870);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (itemId > 10000 && itemId < 20000) {
            ProfileFragment profileFragment = fragment;
            // Phone rows are numbered from 10001, so the list index is the click id minus 10001:
            // click id 10003 selects phones.get(2).
            BWPhone phone = profileFragment.identity.getPhones().get(itemId - 10000 - 1);
            Activity activity = profileFragment.getActivity();
            if (activity != null) {
                Intent updateIntent = new Intent(activity, AddPhoneActivity.class);
                // The phone is wrapped in a PhoneExtra so it can be placed in the intent as an
                // extra for the edit screen.
                updateIntent.putExtra("KEY_PHONE_TO_UPDATE", new PhoneExtra(phone));
                profileFragment.startActivityForResult(updateIntent, 19870);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (itemId == 20000) {
            ProfileFragment profileFragment = fragment;
            Activity activity = profileFragment.getActivity();
            if (activity != null) {
                // Address screens use request code 19871, which keeps their results apart from the
                // phone code 19870.
                profileFragment.startActivityForResult(new Intent(activity, AddAddressActivity.class), 19871);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (itemId >= 20000 && itemId < 30000) {
            ProfileFragment profileFragment = fragment;
            // Addresses follow the phone numbering: click id 20002 gives index 1 and selects
            // addresses.get(1).
            int addressIndex = itemId - 20000 - 1;
            if (profileFragment.getContext() != null) {
                BWAddress address = profileFragment.identity.getAddresses().get(addressIndex);
                Activity activity = profileFragment.getActivity();
                if (activity != null) {
                    Intent updateIntent = new Intent(activity, AddAddressActivity.class);
                    updateIntent.putExtra("KEY_ADDRESS_TO_UPDATE", new AddressExtra(address));
                    profileFragment.startActivityForResult(updateIntent, 19871);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        } else if (itemId >= 30000 && itemId < 1000000) {
            // Each organization owns a block of 10000 ids starting at 30000: for click id 40003,
            // orgIndex is (40003 - 30000) / 10000 = 1 and fieldIndex is 40003 % 10000 = 3, while
            // 30000 itself is the first organization's job title.
            int orgIndex = (itemId - 30000) / 10000; // organizations.get(orgIndex)
            int fieldIndex = (itemId % 10000);
            BWOrganization org = fragment.organizations.get(orgIndex);

            if (fieldIndex == 0) { // job title

                ProfileFragment profileFragment = fragment;
                String key = String.valueOf(itemId);
                Context fragmentContext = profileFragment.getContext();
                if (fragmentContext != null) {
                    FragmentActivity activity = profileFragment.getActivity();
                    if (activity != null) {
                        Resources resources = fragmentContext.getResources();
                        // When the identity has no profile for this organization, no dialog opens
                        // and the click has no effect.
                        BWOrgProfile profile = profileFragment.identity.getProfile(org.getId());
                        if (profile != null) {
                            String jobTitle = profile.getJobTitleOrEmpty(fragmentContext);
                            Dialogs2.showTextInput(activity, resources.getString(R.string.Job_title), jobTitle,
                                    new JobTitleUpdater(profileFragment, key, org, jobTitle, fragmentContext));
                        }
                    }
                }

            } else {

                ProfileFragment profileFragment = fragment;
                String key = String.valueOf(itemId);
                Context fragmentContext = profileFragment.getContext();
                if (fragmentContext != null) {
                    FragmentActivity activity = profileFragment.getActivity();
                    if (activity != null) {
                        // Field 0 in each block is the job title, so custom fields start at 1 and
                        // need the minus one: fieldIndex 3 reads fields.get(2).
                        BWOrgField field = profileFragment.identity.getFields(org.getId()).get(fieldIndex - 1);
                        // Each case casts the field to the subclass for its type and pairs a
                        // type-specific dialog with an updater that receives the key, the field
                        // and the old value; any other type reaches default and nothing opens.
                        switch (field.getType()) {
                            case _boolean_: {
                                BWOrgFieldBoolean booleanField = (BWOrgFieldBoolean) field;
                                // The menu opens at the row fragment tagged with the click id
                                // string, so the row must have been added under that tag.
                                InfoItemTextFragment itemFragment = (InfoItemTextFragment) profileFragment
                                        .getChildFragmentManager().findFragmentByTag(key);
                                boolean currentValue = booleanField.getCurrentValue();
                                // The yes/no menu is anchored to the row's primary view, so it
                                // opens at the tapped row.
                                Dialogs2.showYesNoMenu(activity, itemFragment.getPrimaryView(), currentValue,
                                        new BooleanFieldUpdater(profileFragment, key, booleanField, currentValue, fragmentContext));
                                break;
                            }
                            case _date_: {
                                BWOrgFieldDate dateField = (BWOrgFieldDate) field;
                                long currentValue = dateField.getCurrentValue();
                                Dialogs2.showDateTimePicker(activity, "", currentValue, TimeZone.getDefault(),
                                        new OrgFieldDateListener(profileFragment, key, dateField, fragmentContext, currentValue));
                                break;
                            }
                            case _number_: {
                                BWOrgFieldNumber numberField = (BWOrgFieldNumber) field;
                                Double currentValue = numberField.getCurrentValue();
                                // The dialog starts from the value cast to int, so 3.7 appears as
                                // 3, while the listener still gets the original Double as the old
                                // value.
                                Dialogs2.showIntegerInput(activity, numberField.getTitle(), (int) numberField.getCurrentValue(),
                                        new OrgFieldNumberListener(profileFragment, key, numberField, currentValue, fragmentContext));
                                break;
                            }
                            case _text_: {
                                BWOrgFieldText textField = (BWOrgFieldText) field;
                                String currentValue = textField.getCurrentValue();
                                Dialogs2.showTextInput(activity, textField.getTitle(), currentValue,
                                        new OrgFieldUpdater(profileFragment, key, textField, currentValue, fragmentContext));
                                break;
                            }
                            case _text_enum_: {
                                BWOrgFieldTextEnum enumField = (BWOrgFieldTextEnum) field;
                                InfoItemTextFragment itemFragment = (InfoItemTextFragment) profileFragment
                                        .getChildFragmentManager().findFragmentByTag(key);
                                String currentValue = enumField.getCurrentValue();
                                // The choice menu gets the field's allowed values and its current
                                // value, and is anchored to the row fragment found by tag, like
                                // the boolean menu.
                                Dialogs2.showChoiceMenu(activity, itemFragment.getPrimaryView(), currentValue, enumField.getValues(),
                                        new TextEnumFieldCallback(profileFragment, key, enumField, currentValue, fragmentContext));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
