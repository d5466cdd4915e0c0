/*
 * Builds a form for creating or editing one address, shown as a header plus a scrollable column of
 * labelled rows and action buttons. When the launching intent carries an address in an
 * AddressExtra, the form edits that object in place; otherwise a fresh BWAddress is defaulted to
 * the first organization known to the schedule service. Row clicks arrive as
 * "InfoItemTextFragmentAction" broadcasts, handled by an AddAddressClickReceiver that is
 * registered on each resume and dropped on pause. The row fields stay public so code outside this
 * class can reach them.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;

import app.service.ServiceFactory;
import app.ui.AddAddressClickReceiver;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.InfoItemTextFragment;

import app.model.AddressExtra;

import java.util.ArrayList;

import broadcast.BroadcastHelper;

public class AddAddressActivity extends BaseFragmentActivity
{
    /**
     * Passed as the third argument of HeaderFragment.newInstance when the header is built.
     */
    public final static int DEFAULT_INDEX = 0;

    /**
     * The object every row reads from. In update mode it is the instance unwrapped from the intent
     * extra, not a copy.
     */
    public BWAddress address;
    /**
     * True when an existing address was passed in. It picks between the Update/Delete buttons and
     * the Add button, and sets the organization row's click style.
     */
    public boolean isUpdate;

    /**
     * Each row is created in onContainerReady with an integer from 0 to 10: 0–8 for the fields in
     * display order, 9 for the action button and 10 for delete.
     */
    public InfoItemTextFragment organizationRow;
    public InfoItemTextFragment labelRow;
    public InfoItemTextFragment typeRow;
    public InfoItemTextFragment line1Row;
    public InfoItemTextFragment line2Row;
    public InfoItemTextFragment postalCodeRow;
    public InfoItemTextFragment cityRow;
    public InfoItemTextFragment stateRow;
    public InfoItemTextFragment countryRow;
    public InfoItemTextFragment deleteButton;
    public InfoItemTextFragment actionButton;

    /**
     * Runs once the service container is ready. It first settles which address and mode to use,
     * then rebuilds the top, scrollable and bottom areas in that order.
     */
    @Override
    public final void onContainerReady(ServiceFactory services)
    {
        // Reset on every build so that a previous finishing state does not carry over.
        finishing = false;

        // Assume update mode and switch to add mode only when no address came in. A missing extra
        // and an extra whose value is null both lead to add mode.
        isUpdate = true;
        // The cast assumes the extra's value is a BWAddress; any other type throws
        // ClassCastException here.
        AddressExtra addr = getIntent().getParcelableExtra("KEY_ADDRESS_TO_UPDATE");
        if (addr != null)
            address = (BWAddress) addr.value;

        if (address == null)
        {
            address = new BWAddress();

            // With organizations [A, B], the new address takes A's name and id. With none, the
            // organization stays unset and the row shows the "OrEmpty" fallback.
            ArrayList<BWOrganization> orgs = getScheduleService().getOrganizations();
            if (orgs.size() > 0)
            {
                address.setOrgName(orgs.get(0).getName());
                address.setOrgId(orgs.get(0).getId());
            }

            isUpdate = false;
        }

        // The braces only scope the header variable; the header is shown after the top area has
        // been cleared.
        clearTopLayout();
        {
            HeaderFragment title = HeaderFragment.newInstance(getResources().getString(R.string.Address), true, DEFAULT_INDEX);
            showHeaderFragment(title);
        }

        clearScrollableLayout();
        {
            Context context = getApplicationContext();
            // When either the context or resources are null, no rows are built and the scrollable
            // area stays empty.
            if (context != null)
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    // A new address gets the pen style so the organization can be chosen. An
                    // existing one gets _none_, showing the row without the pen marker.
                    organizationRow = InfoItemTextFragment.create(resources.getString(R.string.Organization), address.getOrgNameOrEmpty(),
                            0, (isUpdate ? InfoItemTextFragment.ClickStyle._none_ : InfoItemTextFragment.ClickStyle._pen_));
                    labelRow = InfoItemTextFragment.create(resources.getString(R.string.Label), address.getLabelOrEmpty(),
                            1, InfoItemTextFragment.ClickStyle._pen_);
                    typeRow = InfoItemTextFragment.create(resources.getString(R.string.Type), address.getTypeDisplayable(context),
                            2, InfoItemTextFragment.ClickStyle._pen_);
                    line1Row = InfoItemTextFragment.create(resources.getString(R.string.Line1), address.getLine1OrEmpty(),
                            3, InfoItemTextFragment.ClickStyle._pen_);
                    line2Row = InfoItemTextFragment.create(resources.getString(R.string.Line2), address.getLine2OrEmpty(),
                            4, InfoItemTextFragment.ClickStyle._pen_);
                    postalCodeRow = InfoItemTextFragment.create(resources.getString(R.string.PostalCode), address.getPostalCodeOrEmpty(),
                            5, InfoItemTextFragment.ClickStyle._pen_);
                    cityRow = InfoItemTextFragment.create(resources.getString(R.string.City), address.getCityOrEmpty(),
                            6, InfoItemTextFragment.ClickStyle._pen_);
                    stateRow = InfoItemTextFragment.create(resources.getString(R.string.State), address.getStateOrEmpty(),
                            7, InfoItemTextFragment.ClickStyle._pen_);
                    countryRow = InfoItemTextFragment.create(resources.getString(R.string.Country), address.getCountryName(),
                            8, InfoItemTextFragment.ClickStyle._pen_);

                    // Only update mode creates deleteButton. In add mode the field keeps its
                    // previous value, which is null on a fresh instance.
                    if (isUpdate)
                    {
                        // Both buttons share the same arguments apart from the label, the tag (9
                        // or 10) and the first colour (blue_2 for update, red_2 for delete).
                        actionButton = InfoItemTextFragment.newInstance(resources.getString(R.string.UpdateAddress),
                                "", 9, InfoItemTextFragment.ClickStyle._button_,
                                R.color.blue_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0);
                        deleteButton = InfoItemTextFragment.newInstance(resources.getString(R.string.DeleteAddress),
                                "", 10, InfoItemTextFragment.ClickStyle._button_,
                                R.color.red_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0);
                    }
                    else
                    {
                        actionButton = InfoItemTextFragment.newInstance(resources.getString(R.string.AddAddress),
                                "", 9, InfoItemTextFragment.ClickStyle._button_,
                                R.color.blue_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0);
                    }

                    // The fragments appear in call order: a 20dip spacer, nine field rows, a 10dip
                    // gap, the action button, a 30dip gap, the optional delete button and a final
                    // 30dip spacer.
                    showInScrollable(DividerFactory.create(R.dimen.view_size_20_dip));
                    showInScrollable(organizationRow);
                    showInScrollable(labelRow);
                    showInScrollable(typeRow);
                    showInScrollable(line1Row);
                    showInScrollable(line2Row);
                    showInScrollable(postalCodeRow);
                    showInScrollable(cityRow);
                    showInScrollable(stateRow);
                    showInScrollable(countryRow);
                    showInScrollable(DividerFactory.create(R.dimen.view_size_10_dip));
                    showInScrollable(actionButton);
                    showInScrollable(DividerFactory.create(R.dimen.view_size_30_dip));
                    // Skipped in add mode because deleteButton is null there.
                    if (deleteButton != null)
                        showInScrollable(deleteButton);
                    showInScrollable(DividerFactory.create(R.dimen.view_size_30_dip));
                }
            }
        }

        // Clearing the bottom area leaves it empty, so this screen has no tab bar.
        clearBottomLayout();
    }

    @Override
    public final void onDataReady() {
    }

    /**
     * Closes the screen by going through the base class's back handling and then applying the
     * slide transition. Unlike the phone screen, it does not check finishing.
     */
    @Override
    public final void onLayoutReady() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Unregisters the receiver and nulls it before super.onPause, so no row clicks are handled
     * while paused. Nothing is unregistered if the receiver was never created.
     */
    @Override
    public final void onPause()
    {
        Context context = getApplicationContext();
        if (context != null)
        {
            BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
            if (infoReceiver != null)
            {
                broadcastHelper.unregister(infoReceiver);
                infoReceiver = null;
            }
        }
        super.onPause();
    }

    /**
     * Recreates the click receiver on every resume. Any leftover receiver is unregistered first,
     * so only one listens at a time.
     */
    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();

        Context context = getApplicationContext();
        if (context == null)
            return;

        Resources r = getResources();

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        if (infoReceiver != null)
        {
            broadcastHelper.unregister(infoReceiver);
        }
        // The receiver gets this activity, which lets it reach the public rows, address and
        // isUpdate fields.
        infoReceiver = new AddAddressClickReceiver(this, r, context);

        // Only broadcasts with this action string reach the receiver.
        IntentFilter filter = new IntentFilter("InfoItemTextFragmentAction");
        broadcastHelper.register(infoReceiver, filter);
    }

    /**
     * Kept as a field so onPause can unregister the exact instance that onResumeFragments
     * registered.
     */
    public AddAddressClickReceiver infoReceiver;
    public boolean finishing;
}
