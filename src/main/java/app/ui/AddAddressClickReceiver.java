/*
 * Turns clicks on the add/edit address screen into edits of the activity's address, and turns the
 * save click into a create or update request. Each click arrives as a broadcast whose integer
 * extra selects a case; field cases open a text or choice dialog seeded with the current value,
 * and the callback writes the chosen text into the address and then into the matching row. The
 * save case sets the activity's finishing flag, which blocks every later click until a sync
 * callback clears it. The delete case only asks for confirmation and leaves the deletion to
 * AddressDeleteClickListener.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.AddAddressActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.Address;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.core.Dialogs;
import app.core.Dialogs2;
import app.service.CompletionForwarder;
import app.service.CountQueryHandler;
import app.service.OrganizationService;
import app.ui2.TextColorRunnable;

/**
 * Holds the activity, its resources and a context, and reads and writes the activity's address,
 * rows and flags directly, so it only works while that activity is alive.
 */
public final class AddAddressClickReceiver extends BroadcastReceiver {
    public final Context context;
    public final Resources resources;
    public final AddAddressActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // While a save is in flight the flag is set, so field edits and a second save are ignored
        // until the create or update callback resets it.
        if (this.activity.finishing) return;
        // Bundle.getInt returns 0 when the key is absent, so an intent without the extra falls
        // into the organization case.
        int clickId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");
        switch (clickId) {
            case 1:
                String label = this.activity.address.getLabelOrEmpty();
                // The callback runs after the user answers the dialog, so it re-reads the
                // activity's address instead of capturing it, and updates the model before the row
                // so both show the same text.
                Dialogs2.TextCallback updateLabel = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setLabel(str);
                        AddAddressClickReceiver.this.activity.labelRow.showBodyText(str);
                    }
                };
                Dialogs2.showTextInput(activity, resources.getString(R.string.Label), label, updateLabel);
                break;
            case 2:
                String typeName = this.activity.address.getTypeDisplayable(this.context);
                // The type menu offers every type's display name, and the current type's display
                // name marks the current choice.
                ArrayList<String> allTypeNames = BWAddress.getAllTypesDisplayable(this.context);
                Dialogs2.TextCallback back = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setTypeDisplayable(AddAddressClickReceiver.this.context, str);
                        // The row shows the type read back from the address rather than the picked
                        // text, so it shows whatever value the address actually kept.
                        AddAddressClickReceiver.this.activity.typeRow.showBodyText(AddAddressClickReceiver.this.activity.address.getTypeDisplayable(AddAddressClickReceiver.this.context));
                    }
                };
                Dialogs2.showChoiceMenu(activity, activity.typeRow.getPrimaryView(), typeName, allTypeNames, back);
                break;
            case 3:
                String line1 = this.activity.address.getLine1OrEmpty();
                Dialogs2.TextCallback callback3 = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setLine1(str);
                        AddAddressClickReceiver.this.activity.line1Row.showBodyText(str);
                    }
                };
                Dialogs2.showTextInput(this.activity, resources.getString(R.string.Line1), line1, callback3);
                break;
            case 4:
                String line2 = this.activity.address.getLine2OrEmpty();
                Dialogs2.TextCallback callback4 = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setLine2(str);
                        AddAddressClickReceiver.this.activity.line2Row.showBodyText(str);
                    }
                };
                Dialogs2.showTextInput(this.activity, resources.getString(R.string.Line2), line2, callback4);
                break;
            case 5:
                String postalCode = this.activity.address.getPostalCodeOrEmpty();
                Dialogs2.TextCallback callback5 = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setPostalCode(str);
                        AddAddressClickReceiver.this.activity.postalCodeRow.showBodyText(str);
                    }
                };
                Dialogs2.showTextInput(this.activity, resources.getString(R.string.PostalCode), postalCode, callback5);
                break;
            case 6:
                String city = this.activity.address.getCity();
                Dialogs2.TextCallback callback6 = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setCity(str);
                        AddAddressClickReceiver.this.activity.cityRow.showBodyText(str);
                    }
                };
                Dialogs2.showTextInput(this.activity, resources.getString(R.string.City), city, callback6);
                break;
            case 7:
                String state = this.activity.address.getStateOrEmpty();
                Dialogs2.TextCallback callback7 = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setState(str);
                        AddAddressClickReceiver.this.activity.stateRow.showBodyText(str);
                    }
                };
                Dialogs2.showTextInput(this.activity, resources.getString(R.string.State), state, callback7);
                break;
            case 8:
                String country = this.activity.address.getCountryName();
                // Builds one display name per ISO country code in the default locale, so the
                // list's language follows the device; for example the code FR yields France under
                // an English locale.
                ArrayList<String> stringsList = new ArrayList<>();
                String[] isoCountries = Locale.getISOCountries();
                for (String str : isoCountries) {
                    Locale locale = new Locale("", str);
                    stringsList.add(locale.getDisplayCountry());
                }
                // Sorting by display name rather than by code keeps the menu alphabetical for the
                // reader; the callback stores the picked display name, not a code.
                Collections.sort(stringsList);
                Dialogs2.TextCallback callback9 = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String str) {
                        AddAddressClickReceiver.this.activity.address.setCountryName(str);
                        AddAddressClickReceiver.this.activity.countryRow.showBodyText(str);
                    }
                };
                Dialogs2.showChoiceMenu(activity, activity.countryRow.getPrimaryView(), country, stringsList, callback9);
                break;
            case 9:
                // Save path: without an application context nothing is sent and the flag stays
                // clear.
                if (this.activity.getApplicationContext() == null) break;
                // A label is required; when it is empty, TextColorRunnable is posted for the label
                // row on the main thread and nothing is saved, so the user can fix it and press
                // save again.
                if (this.activity.address.getLabelOrEmpty().isEmpty()) {
                    InfoItemTextFragment row = this.activity.labelRow;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new TextColorRunnable(row));
                    break;
                }
                // Checked before the flag is set, so a missing service leaves the screen usable
                // instead of locked in the loading state.
                if (this.activity.getScheduleService() == null) break;
                // Set before the request so clicks during the network call are dropped by the
                // check at the top; AddAddressSyncCallback resets it on success and on failure.
                this.activity.finishing = true;
                this.activity.actionButton.showLoading();
                // An update addresses the record by its own id and reports through
                // AddAddressSyncCallback; a create addresses it by organization id and goes
                // through CountQueryHandler to AddAddressCallback.
                if (this.activity.isUpdate) {
                    int addressId = this.activity.address.getId();
                    Address.AddressType addressType = this.activity.address.getAddressType();
                    // The request takes the country id, while the country row and menu work with
                    // the country display name.
                    String countryName = this.activity.address.getCountryId();
                    String stateName = this.activity.address.getState();
                    String cityName = this.activity.address.getCity();
                    String addressLine1 = this.activity.address.getLine1();
                    String addressLine2 = this.activity.address.getLine2();
                    String postCode = this.activity.address.getPostalCode();
                    String entityLabel = this.activity.address.getLabel();
                    AddAddressSyncCallback updateCallback = new AddAddressSyncCallback(this.activity);
                    CompletionForwarder forwarder2 = new CompletionForwarder(updateCallback);
                    FleetManager.UpdateMyIdentityAddress(addressId, addressType, countryName, stateName, cityName, addressLine1, addressLine2, postCode, entityLabel, forwarder2);
                    break;
                } else {
                    int entityId = this.activity.address.getOrgId();
                    Address.AddressType addressType = this.activity.address.getAddressType();
                    String countryName = this.activity.address.getCountryId();
                    String stateName = this.activity.address.getState();
                    String cityName = this.activity.address.getCity();
                    String addressLine1 = this.activity.address.getLine1();
                    String addressLine2 = this.activity.address.getLine2();
                    String postCode = this.activity.address.getPostalCode();
                    String entityLabel = this.activity.address.getLabel();
                    AddAddressCallback addCallback = new AddAddressCallback(this.activity);
                    CountQueryHandler handler = new CountQueryHandler(addCallback);
                    FleetManager.CreateMyIdentityAddress(entityId, addressType, countryName, stateName, cityName, addressLine1, addressLine2, postCode, entityLabel, handler);
                }
                break;
            case 0:
                // The organization can only be chosen for a new address; when editing, or when
                // there is no service or no organization, the click does nothing.
                if (this.activity.isUpdate) break;
                OrganizationService scheduleService = this.activity.getScheduleService();
                if (scheduleService == null) break;
                ArrayList<String> organizationNames = new ArrayList<>();
                ArrayList<BWOrganization> schedules = scheduleService.getOrganizations();
                for (BWOrganization schedule : schedules) {
                    organizationNames.add(schedule.getName());
                }
                if (organizationNames.size() == 0) break;
                String organizationName = this.activity.address.getOrgNameOrEmpty();
                Dialogs2.TextCallback callback = new Dialogs2.TextCallback() {
                    @Override
                    public final void onTextEntered(String string) {
                        AddAddressClickReceiver.this.activity.address.setOrgName(string);
                        BWAddress entity = AddAddressClickReceiver.this.activity.address;
                        BWOrganization organization = null;
                        // Looks the organization up by name in a fresh list; the first match wins,
                        // so with duplicate names the earliest one's id is stored, and a name with
                        // no match stores id 0.
                        for (BWOrganization org : scheduleService.getOrganizations()) {
                            if (org.getName().equals(string)) {
                                organization = org;
                                break;
                            }
                        }
                        int organizationId = organization != null ? organization.getId() : 0;
                        entity.setOrgId(organizationId);
                        AddAddressClickReceiver.this.activity.organizationRow.showBodyText(string);
                    }
                };
                Dialogs2.showChoiceMenu(activity, activity.organizationRow.getPrimaryView(), organizationName, organizationNames, callback);
                break;
            case 10:
                // Opens a yes/no dialog; yes goes to AddressDeleteClickListener and no to
                // CancelClickListener, and nothing changes until one is pressed.
                AddressDeleteClickListener deleteClick = new AddressDeleteClickListener(this.activity);
                CancelClickListener cancelClick = new CancelClickListener();
                Dialogs.showYesNoDialog(
                        this.activity,
                        this.activity.getResources().getString(R.string.DeleteAddress),
                        this.activity.getResources().getString(R.string.delete_confirmation),
                        deleteClick,
                        cancelClick
                );
                break;
            default:
                break;
        }
    }

    public AddAddressClickReceiver(AddAddressActivity activity, Resources resources, Context context) {
        super();
        this.activity = activity;
        this.resources = resources;
        this.context = context;
    }
}
