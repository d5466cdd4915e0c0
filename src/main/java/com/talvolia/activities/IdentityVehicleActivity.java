/*
 * Shows a vehicle identity passed in the launching intent. The screen has a header, fixed Label,
 * Make, Model and Year rows, and a collapsible Details section of fifteen rows. When the account
 * is not a customer and an identity is present, it adds collapsible Attachments and Comments
 * sections. onContainerReady first turns the identity's fields into display strings, with the NA
 * text as the default, and then creates one InfoItemTextFragment per value. The Details rows are
 * kept in fields so that onSelectionChanged can show or hide all of them in one fragment
 * transaction when their header is toggled.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.SelectableHeaderFragment;

import app.util.StringUtils;

import app.core.AccountManager;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;

import parcel.VehicleIdentityParcel;

public class IdentityVehicleActivity extends BaseFragmentActivity
        implements SelectableHeaderFragment.SelectionListener {

    /**
     * Null when the intent has no "KeyVehicleIdentity" parcel. All rows then show the NA text, and
     * no attachments or comments are built.
     */
    public BWVehicleIdentity mIdentity;
    /**
     * Set to -1 when "KeyOrgId" is missing. It is passed on only to the comments fragment.
     */
    public int mOrgId;
    /**
     * These fifteen fragments form the Details section, and onSelectionChanged shows or hides
     * every one of them.
     */
    public InfoItemTextFragment f_Vin;
    public InfoItemTextFragment f_extId;
    public InfoItemTextFragment f_type;
    public InfoItemTextFragment f_market;
    public InfoItemTextFragment f_bodyType;
    public InfoItemTextFragment f_transmission;
    public InfoItemTextFragment f_trim;
    public InfoItemTextFragment f_fuel;
    public InfoItemTextFragment f_extColor;
    public InfoItemTextFragment f_extColorOem;
    public InfoItemTextFragment f_intColor;
    public InfoItemTextFragment f_intColorOem;
    public InfoItemTextFragment f_licPlate;
    public InfoItemTextFragment f_licPlateExp;
    public InfoItemTextFragment f_licPlateIby;

    /**
     * Both stay null unless the account is not a customer and mIdentity is set.
     */
    public CommentsFragment f_comments;
    public AttachmentsFragment f_attachments;

    /**
     * The ordinals are used as header indexes. onSelectionChanged converts them back with
     * values()[index], so the order must match the headers created in onContainerReady.
     */
    public enum Section {
        eDetails, eAttachments, eComments
    }

    @Override
    public void onDataReady() {}

    @Override
    public void onContainerReady(ServiceFactory sm) {

        Intent i = getIntent();
        VehicleIdentityParcel p = i.getParcelableExtra("KeyVehicleIdentity");
        if (null != p) {
            mIdentity = (BWVehicleIdentity) p.data;
        }
        mOrgId = i.getIntExtra("KeyOrgId", -1);

        clearTopLayout();
        // The header title is fixed to the job_info_vehicle string rather than taken from an
        // intent extra.
        HeaderFragment fh = HeaderFragment.newInstance(getResources().getString(R.string.job_info_vehicle),
                true, 0);
        showHeaderFragment(fh);

        Resources res = getResources();
        String naStr = res.getString(R.string.NA);
        // Every display string starts as the NA text, so any value the identity does not replace
        // still renders as NA.
        String label = naStr;
        String extId = naStr;
        String vin = naStr;

        String type = naStr;
        String market = naStr;

        String year = naStr;
        String make = naStr;
        String model = naStr;
        String trim = naStr;
        String extColor = naStr;
        String intColor = naStr;
        String bodyType = naStr;
        String transmission = naStr;
        String fuel = naStr;

        String intColorOem = naStr;
        String extColorOem = naStr;

        String licPlate = naStr;
        String licPlateExp = naStr;
        String licPlateIby = naStr;

        if (null != mIdentity) {
            // Each getter result goes through StringUtils.valueOrDefault with the NA text as the
            // default.
            extId = StringUtils.valueOrDefault(mIdentity.getExternalId(), naStr);
            label = StringUtils.valueOrDefault(mIdentity.getLabel(), naStr);
            vin = StringUtils.valueOrDefault(mIdentity.getVin(), naStr);
            type = StringUtils.valueOrDefault(mIdentity.getVehicleType(), naStr);
            market = StringUtils.valueOrDefault(mIdentity.getMarket(), naStr);
            int yr = mIdentity.getYear();
            // A year of 0 is shown as NA, and any other year as its decimal text. For example,
            // 2018 becomes "2018".
            year = (0 == yr ? naStr : String.valueOf(yr));
            make = StringUtils.valueOrDefault(mIdentity.getMake(), naStr);
            model = StringUtils.valueOrDefault(mIdentity.getModel(), naStr);

            bodyType = StringUtils.valueOrDefault(mIdentity.getBodyType(), naStr);
            transmission = StringUtils.valueOrDefault(mIdentity.getTransmission(), naStr);
            trim = StringUtils.valueOrDefault(mIdentity.getTrim(), naStr);

            // The fuel row shows the fuel type id, not a fuel name.
            fuel = StringUtils.valueOrDefault(mIdentity.getFuelTypeId(), naStr);
            extColor = StringUtils.valueOrDefault(mIdentity.getExteriorColor(), naStr);
            extColorOem = StringUtils.valueOrDefault(mIdentity.getExteriorColorOEM(), naStr);
            intColor = StringUtils.valueOrDefault(mIdentity.getInteriorColor(), naStr);



            licPlate = StringUtils.valueOrDefault(mIdentity.getLicensePlate(), naStr);
            // The expiration text comes from the identity's own formatting with the application
            // context, without the NA default.
            licPlateExp = mIdentity.getLicensePlateExpirationString(getApplicationContext());
            licPlateIby = StringUtils.valueOrDefault(mIdentity.getLicensePlateIssuedBy(), naStr);
        }

        //----------Vehicle details
        clearScrollableLayout();
        Fragment dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
        // The layout runs from top to bottom: divider, the four fixed rows, divider, Details
        // header, thin divider, then the Details rows.
        showInScrollable(dvF);

        // Label, Make, Model and Year are not kept in fields, so onSelectionChanged cannot hide
        // them and they stay visible when Details collapses.
        showInScrollable(InfoItemTextFragment.newInstance(res.getString(R.string.Label),
                label,
                0, InfoItemTextFragment.ClickStyle._none_));

        showInScrollable(InfoItemTextFragment.newInstance(res.getString(R.string.Make),
                make,
                0, InfoItemTextFragment.ClickStyle._none_));

        showInScrollable(InfoItemTextFragment.newInstance(res.getString(R.string.Model),
                model,
                0, InfoItemTextFragment.ClickStyle._none_));

        showInScrollable(InfoItemTextFragment.newInstance(res.getString(R.string.Year),
                year,
                0, InfoItemTextFragment.ClickStyle._none_));

        dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
        showInScrollable(dvF);
        SelectableHeaderFragment shf = SelectableHeaderFragment.newInstance(res.getString(R.string.Details),
                false, Section.eDetails.ordinal());
        showInScrollable(shf);
        dvF = DividerFactory.newInstance(R.dimen.view_size_1_dip);
        showInScrollable(dvF);
        // From here on, each Details row is both stored in its field and added to the scrollable
        // area, in the same order as the show and hide calls.
        f_Vin = InfoItemTextFragment.newInstance(res.getString(R.string.VIN),
                vin,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_Vin);

        f_extId = InfoItemTextFragment.newInstance(res.getString(R.string.external_id),
                extId,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_extId);

        f_type = InfoItemTextFragment.newInstance(res.getString(R.string.Vehicle_type),
                type,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_type);

        f_market = InfoItemTextFragment.newInstance(res.getString(R.string.Market),
                market,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_market);

        f_bodyType = InfoItemTextFragment.newInstance(res.getString(R.string.Body_type),
                bodyType,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_bodyType);

        f_transmission = InfoItemTextFragment.newInstance(res.getString(R.string.Transmission),
                transmission,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_transmission);

        f_trim = InfoItemTextFragment.newInstance(res.getString(R.string.Trim),
                trim,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_trim);

        f_fuel = InfoItemTextFragment.newInstance(res.getString(R.string.Fuel_type_id),
                fuel,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_fuel);

        f_extColor = InfoItemTextFragment.newInstance(res.getString(R.string.Exterior_color),
                extColor,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_extColor);

        f_extColorOem = InfoItemTextFragment.newInstance(res.getString(R.string.Exterior_color_oem),
                extColorOem,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_extColorOem);

        f_intColor = InfoItemTextFragment.newInstance(res.getString(R.string.Interior_color),
                intColor,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_intColor);
        f_intColorOem = InfoItemTextFragment.newInstance(res.getString(R.string.Interior_color_oem),
                intColorOem,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_intColorOem);
        f_licPlate = InfoItemTextFragment.newInstance(res.getString(R.string.Licence_plate),
                licPlate,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_licPlate);

        f_licPlateExp = InfoItemTextFragment.newInstance(res.getString(R.string.Licence_plate_expiration),
                licPlateExp,
                0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_licPlateExp);

        f_licPlateIby = InfoItemTextFragment.newInstance(res.getString(R.string.Licence_plate_issued_by),
                licPlateIby,
                0, InfoItemTextFragment.ClickStyle._none_);

        showInScrollable(f_licPlateIby);

        // Attachments and comments are added only for accounts that are not customers and only
        // when an identity exists, because both fragments need mIdentity's id.
        if (!AccountManager.getInstance(this).isCustomer() && null != mIdentity) {
            dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
            showInScrollable(dvF);
            // The attachments fragment takes the identity id, the identity object type and the
            // identity's attachment list.
            f_attachments = AttachmentsFragment.newInstance(mIdentity.getId(), AttachmentsFragment.ObjectType.eIdentity,
                    mIdentity.getAttachments());
            SelectableHeaderFragment hf = SelectableHeaderFragment.newInstance(res.getString(R.string.Attachments),
                    false, Section.eAttachments.ordinal());
            showInScrollable(hf);
            showInScrollable(f_attachments);
            dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
            showInScrollable(dvF);
            // Comments are tied to the identity id and the org id from the intent, with the
            // identity comment type.
            f_comments = CommentsFragment.newInstance(mIdentity.getId(), mOrgId, CommentsFragment.CommentType.eIdentityComment);
            // The header variable hf is reused for the Comments header after being added as the
            // Attachments header.
            hf = SelectableHeaderFragment.newInstance(res.getString(R.string.Comments),
                    true, Section.eComments.ordinal());
            showInScrollable(hf);
            showInScrollable(f_comments);
        }

        // The bottom area is cleared last and stays empty on this screen.
        clearBottomLayout();
    }

    @Override
    public void onLayoutReady() {
        // Skips any onBackPressed override and goes straight to the base class, then applies the
        // left-in/right-out slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onSelectionChanged(int index, boolean active) {

        FragmentManager fm = getSupportFragmentManager();
        // One transaction collects all the show and hide calls for a toggle, and it is committed
        // once at the end.
        FragmentTransaction ft = fm.beginTransaction();

        // The index is the ordinal that the toggled header was created with, for example 2 for
        // Comments.
        switch (Section.values()[index]) {
            case eDetails: {
                if (active) {

                    // The show list and the hide list below cover the same fifteen fields, so the
                    // whole Details section appears or disappears together.
                    ft.show(f_Vin);
                    ft.show(f_extId);
                    ft.show(f_type);
                    ft.show(f_market);
                    ft.show(f_extColor);
                    ft.show(f_extColorOem);
                    ft.show(f_fuel);
                    ft.show(f_intColor);
                    ft.show(f_intColorOem);
                    ft.show(f_licPlate);
                    ft.show(f_licPlateExp);
                    ft.show(f_licPlateIby);

                    ft.show(f_bodyType);
                    ft.show(f_transmission);
                    ft.show(f_trim);

                } else {

                    ft.hide(f_Vin);
                    ft.hide(f_extId);
                    ft.hide(f_type);
                    ft.hide(f_market);
                    ft.hide(f_extColor);
                    ft.hide(f_extColorOem);
                    ft.hide(f_fuel);
                    ft.hide(f_intColor);
                    ft.hide(f_intColorOem);
                    ft.hide(f_licPlate);
                    ft.hide(f_licPlateExp);
                    ft.hide(f_licPlateIby);

                    ft.hide(f_bodyType);
                    ft.hide(f_transmission);
                    ft.hide(f_trim);

                }
            } break;
            case eAttachments: {
                if (active) {
                    // The Attachments header is added only where f_attachments is also created.
                    ft.show(f_attachments);
                } else {
                    ft.hide(f_attachments);
                }
            } break;
            case eComments: {
                if (active) {
                    ft.show(f_comments);
                    // Comments are reloaded every time the section is opened.
                    f_comments.loadComments();
                } else {
                    ft.hide(f_comments);
                    // The soft keyboard is hidden when the comments section collapses.
                    hideKeyboard();
                }
            } break;
            default: break;
        }
        ft.commit();

    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

}
