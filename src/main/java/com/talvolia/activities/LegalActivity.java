/*
 * Builds the legal menu as a scrolling list of row fragments separated by dividers and spacers:
 * privacy policy, terms of use, an optional delete-account row, and a version row. Each row is
 * created with its MenuItem2 ordinal as its id. onSelected maps that id back to an enum value and
 * opens the matching link, asks for confirmation of account deletion, or counts taps on the
 * version row.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;

import app.core.Config;
import app.core.Dialogs;
import app.core.SelectionListener;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;
import app.ui.DeleteAccountWarningListener;
import app.ui.EmptyLegalClickListener;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import fragments.SpacerFactory;
import app.ui2.TextRowFragment;
import app.link.LinkOpener;

import java.lang.ref.WeakReference;

public class LegalActivity extends BaseFragmentActivity implements SelectionListener {

    /**
     * Rows pass ordinal() as their id, and onSelected turns it back with values()[position], so a
     * position outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public enum MenuItem2{
        _privacy_,
        _tou_,
        _delete_account_,
        _version_
    }

    public static final int INITIAL_TAP_COUNT = 0;
    /**
     * Counts taps on the version row; reset to INITIAL_TAP_COUNT each time onContainerReady builds
     * the screen.
     */
    public int versionTapCount;

    public ThemeManager appState;

    public LegalActivity() {}

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {

        appState = (ThemeManager) getServiceContainer().getService(29);

        versionTapCount = INITIAL_TAP_COUNT;

        clearTopLayout();

        HeaderFragment headerFrag = HeaderFragment.newInstance(getResources().getString(R.string.legal), true, 0);

        showHeaderFragment(headerFrag);

        clearScrollableLayout();

        Fragment spacer = SpacerFactory.newInstance();
        showInScrollable(spacer);

        Fragment textRowFrag = TextRowFragment.newSimpleInstance(MenuItem2._privacy_.ordinal(), getResources().getString(R.string.privacy_policy_menu),true);
        showInScrollable(textRowFrag);

        Fragment divider = new DividerFactory();
        showInScrollable(divider);

        textRowFrag = TextRowFragment.newSimpleInstance(MenuItem2._tou_.ordinal(), getResources().getString(R.string.terms_of_use_menu),true);
        showInScrollable(textRowFrag);

        divider = new DividerFactory();
        showInScrollable(divider);

        // The delete-account row and its divider appear only when Config reports login/signup as
        // enabled.
        if(Config.isLoginSignupEnabled(this))
        {
            textRowFrag = TextRowFragment.newSimpleInstance(MenuItem2._delete_account_.ordinal(), getResources().getString(R.string.delete_account),true);
            showInScrollable(textRowFrag);

            divider = new DividerFactory();
            showInScrollable(divider);
        }


        spacer = SpacerFactory.newInstance();
        showInScrollable(spacer);

        textRowFrag = TextRowFragment.newInstance(MenuItem2._version_.ordinal(),getResources().getString(R.string.version)
                ,0 ,R.dimen.view_size_15_dip, R.dimen.view_size_15_dip, "17.7.22070600.323 (323)",R.color.gray, false, true);
        showInScrollable(textRowFrag);
    }

    @Override
    public final void onLayoutReady() {

        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {

    }

    @Override
    public final void onSelected(int position) {
        MenuItem2 t = MenuItem2.values()[position];

        switch(t) {
            case _privacy_:
                LinkOpener.open(this, getResources().getString(R.string.privacy_policy_menu), appState.privacyPolicyUrl);
                break;
            case _tou_:
                LinkOpener.open(this, getResources().getString(R.string.terms_of_use_menu), appState.termsOfServiceUrl);
                break;
            case _delete_account_:
                WeakReference<Context> w = new WeakReference<Context>(this);
                // Yes goes to DeleteAccountWarningListener, which gets a weak reference to this
                // screen; No goes to the shared EmptyLegalClickListener.
                Dialogs.showYesNoDialog(this, getResources().getString(R.string.delete_account), getResources().getString(R.string.delete_account_warning_1), new DeleteAccountWarningListener(this, w), EmptyLegalClickListener.INSTANCE);
                break;
            case _version_:
                versionTapCount += 1;

                // The tenth tap opens SettingsActivity. Because settingsUnlocked is set on the
                // application object, further taps here don't open it again once it is set, and
                // the count keeps growing past 10 without effect.
                if(versionTapCount >= 10) {
                    BWApplication a = (BWApplication)this.getApplication();
                    if(!a.settingsUnlocked) {
                        a.settingsUnlocked = true;
                        Intent test = new Intent(this, SettingsActivity.class);
                        startActivity(test);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                    }
                }

                break;
            default:
                break;
        }
    }




}
