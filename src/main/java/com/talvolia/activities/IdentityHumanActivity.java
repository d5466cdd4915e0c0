/*
 * Shows a person identity passed in the launching intent. The screen has a header, name rows, and
 * a collapsible Details section holding the username, one row per phone and one row per address.
 * For accounts that are not customers, it adds collapsible Attachments and Comments sections.
 * onContainerReady builds the whole layout, stores the row fragments in public fields and then
 * starts a personal-info request whose callback receives this activity. onSelectionChanged shows
 * or hides a section's fragments when its header is toggled, with Section ordinals as the link
 * between headers and sections. A receiver for address-row click broadcasts lives from
 * onResumeFragments until onPause.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.SelectableHeaderFragment;

import app.core.AccountManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui.IdentityAddressClickReceiver;
import app.ui.IdentityFieldsCallback;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;

import parcel.HumanIdentityParcel;

import broadcast.BroadcastHelper;

import java.util.ArrayList;

public class IdentityHumanActivity extends BaseFragmentActivity
        implements SelectableHeaderFragment.SelectionListener {

    /**
     * Null when the intent carries no "KeyHumanIdentity" parcel. In that case only the header, the
     * name rows and an empty username row are built.
     */
    public BWHumanIdentity mIdentity;
    /**
     * Set to -1 when the "KeyOrgId" extra is absent. It is only used to build the comments
     * fragment.
     */
    public int mOrgId;
    public String mTitle;
    public AttachmentsFragment f_attachments;
    public CommentsFragment f_comments;
    public InfoItemTextFragment f_Title;
    public InfoItemTextFragment f_firstName;
    public InfoItemTextFragment f_lastName;
    public InfoItemTextFragment f_username;
    /**
     * Filled in display order, with one entry per phone or address. onSelectionChanged shows or
     * hides these entries together with the username row.
     */
    public ArrayList<InfoItemTextFragment> f_vPhone;
    public ArrayList<InfoItemTextFragment> f_vAddress;
    /**
     * Non-null only between onResumeFragments and onPause.
     */
    public IdentityAddressClickReceiver rcvAddressClick;

    /**
     * Each header is created with one of these ordinals as its index, and onSelectionChanged maps
     * the index back through values()[index]. An index outside 0..2 would therefore throw.
     */
    public enum Section {
        eDetails, eAttachments, eComments
    }

    @Override
    public void onDataReady() {}

    @Override
    public void onContainerReady(ServiceFactory sm) {

        Intent i = getIntent();
        HumanIdentityParcel p = i.getParcelableExtra("KeyHumanIdentity");
        if (null != p) {
            mIdentity = (BWHumanIdentity) p.data;
        }
        // The org id goes to CommentsFragment.
        mOrgId = i.getIntExtra("KeyOrgId", -1);

        mTitle = i.getStringExtra("KeyTitle");
        // A null or empty "KeyTitle" extra falls back to the R.string.vehicle text.
        mTitle = (null == mTitle || mTitle.isEmpty()) ?
                getResources().getString(R.string.vehicle) : mTitle;
        clearTopLayout();
        HeaderFragment fh = HeaderFragment.newInstance(mTitle, true, 0);
        showHeaderFragment(fh);

        f_vPhone = new ArrayList<>();
        f_vAddress = new ArrayList<>();
        Resources res = getResources();
        Context ctx = getApplicationContext();
        // The NA text is the starting value of the name rows and is also handed to the fields
        // callback.
        String naStr = res.getString(R.string.NA);

        //----------Identity details
        clearScrollableLayout();
        Fragment dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
        showInScrollable(dvF);
        // The title, first-name and last-name rows sit above the Details header and are never
        // touched by onSelectionChanged, so they stay visible when Details collapses.
        f_Title = InfoItemTextFragment.newInstance(res.getString(R.string.Title),
                naStr, 0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_Title);

        f_firstName = InfoItemTextFragment.newInstance(res.getString(R.string.first_name),
                naStr, 0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_firstName);

        f_lastName = InfoItemTextFragment.newInstance(res.getString(R.string.last_name),
                naStr, 0, InfoItemTextFragment.ClickStyle._none_);
        showInScrollable(f_lastName);

        dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
        showInScrollable(dvF);
        // The Details header passes true, while the Attachments and Comments headers below pass
        // false.
        SelectableHeaderFragment shf = SelectableHeaderFragment.newInstance(res.getString(R.string.Details),
                true, Section.eDetails.ordinal());
        showInScrollable(shf);
        dvF = DividerFactory.newInstance(R.dimen.view_size_1_dip);
        showInScrollable(dvF);
        // The username row starts with an empty value rather than the NA text.
        f_username = InfoItemTextFragment.newInstance(res.getString(R.string.username),
                "",
                0, InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray,
                R.color.dark_gray, "", -1, R.color.dark_gray, 2);
        showInScrollable(f_username);

        // Every row below depends on the identity. Without it, f_attachments and f_comments stay
        // null and both lists stay empty.
        if (null != mIdentity) {
            ServiceFactory factory = ServiceFactory.getInstance(getApplicationContext());
            // The service is looked up by numeric key and cast to OrganizationService.
            OrganizationService os = (OrganizationService) factory.getService(2);
            IdentityFieldsCallback ifc = new IdentityFieldsCallback(this, naStr);

            // The request uses the identity id and its private keys. By this point f_Title,
            // f_firstName, f_lastName and f_username already exist, and the callback holds this
            // activity and the NA text.
            os.fetchPersonalInfo(mIdentity.getId(), mIdentity.getPrivateKeys(), ifc);

            // The count is read once. Each title gets both the index and the count, so for example
            // the second of three phones passes n=1, sz=3.
            int sz = mIdentity.getPhones().size();
            for (int n = 0; n < sz; ++n) {
                BWPhone bwp = mIdentity.getPhones().get(n);
                CharSequence title = bwp.getPhoneTitleMultilineString(n, sz, ctx);
                InfoItemTextFragment iitAcp = InfoItemTextFragment.newInstance(title, bwp.getPhoneOrEmpty(ctx),
                        0, InfoItemTextFragment.ClickStyle._none_, R.color.dark_gray, R.color.dark_gray,
                        "", -1, R.color.dark_gray, 4);
                showInScrollable(iitAcp);
                f_vPhone.add(iitAcp);
            }

            sz = mIdentity.getAddresses().size();
            for (int n = 0; n < sz; ++n) {
                BWAddress bwa = mIdentity.getAddresses().get(n);
                CharSequence title = bwa.getAddressTitleMultilineString(n, sz, getApplicationContext());
                // Address rows get ids starting at 1000 and the arrow click style, unlike the 0 id
                // and _none_ style of the other rows. For example, the third address gets id 1002.
                InfoItemTextFragment iitA = InfoItemTextFragment.newInstance(title, bwa.getAddressMultilineString(getApplicationContext()),
                        (1000 + n), InfoItemTextFragment.ClickStyle._arrow_, R.color.dark_gray, R.color.dark_gray,
                        "", -1, R.color.dark_gray, 0);

                showInScrollable(iitA);
                f_vAddress.add(iitA);
            }

            // Not showing attachments & comments to customers
            if (!AccountManager.getInstance(this).isCustomer()) {
                // The Attachments and Comments headers are added only in this branch, the same
                // branch that creates the fragments they toggle.
                dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
                showInScrollable(dvF);
                f_attachments = AttachmentsFragment.newInstance(mIdentity.getId(), AttachmentsFragment.ObjectType.eIdentity,
                        mIdentity.getAttachments());
                SelectableHeaderFragment hf = SelectableHeaderFragment.newInstance(res.getString(R.string.Attachments),
                        false, Section.eAttachments.ordinal());
                showInScrollable(hf);
                showInScrollable(f_attachments);
                dvF = DividerFactory.newInstance(R.dimen.view_size_10_dip);
                showInScrollable(dvF);
                f_comments = CommentsFragment.newInstance(mIdentity.getId(), mOrgId, CommentsFragment.CommentType.eIdentityComment);
                shf = SelectableHeaderFragment.newInstance(res.getString(R.string.Comments),
                        false, Section.eComments.ordinal());
                showInScrollable(shf);
                showInScrollable(f_comments);
            }
        }

        // The bottom area is cleared after the scrollable content is built, and nothing is added
        // to it.
        clearBottomLayout();
    }

    @Override
    public void onLayoutReady() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onSelectionChanged(int index, boolean active) {

        FragmentManager fm = getSupportFragmentManager();
        // All show and hide calls for one toggle go into this single transaction, which is
        // committed once at the end.
        FragmentTransaction ft = fm.beginTransaction();

        switch (Section.values()[index]) {
            case eDetails: {
                if (active) {
                    ft.show(f_username);
                    for (Fragment entry: f_vPhone) {
                        ft.show(entry);
                    }
                    for (Fragment entry: f_vAddress) {
                        ft.show(entry);
                    }
                } else {
                    ft.hide(f_username);
                    for (Fragment entry: f_vPhone) {
                        ft.hide(entry);
                    }
                    for (Fragment entry: f_vAddress) {
                        ft.hide(entry);
                    }
                }
            } break;
            case eAttachments: {
                if (active) {
                    ft.show(f_attachments);
                } else {
                    ft.hide(f_attachments);
                }
            } break;
            case eComments: {
                if (active) {
                    ft.show(f_comments);
                    // Comments are loaded again each time the section opens, not just once.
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
    public void onPause() {
        Context ctx = getApplicationContext();
        // Nothing is unregistered if the application context is null.
        if (null != ctx) {
            BroadcastHelper bh = BroadcastHelper.getInstance(ctx);
            if (null!= rcvAddressClick) {
                bh.unregister(rcvAddressClick);
                // Clearing the field stops onResumeFragments from unregistering the same receiver
                // a second time.
                rcvAddressClick = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        Context ctx = getApplicationContext();
        if (null != ctx) {
            BroadcastHelper bh = BroadcastHelper.getInstance(ctx);
            // Any receiver left from an earlier resume is unregistered first, so at most one is
            // registered at a time.
            if (null!= rcvAddressClick) {
                bh.unregister(rcvAddressClick);
            }
            rcvAddressClick = new IdentityAddressClickReceiver(this);
            // A new receiver bound to this activity listens for the "InfoItemTextFragmentAction"
            // action, which covers clicks on the address rows.
            bh.register(rcvAddressClick, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
