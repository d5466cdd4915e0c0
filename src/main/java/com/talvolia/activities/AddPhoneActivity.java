/*
 * Builds a form for creating or editing one phone entry: a header, four editable rows (number,
 * label, type, primary) and one or two buttons. A phone passed in through a PhoneExtra is kept as
 * originalPhone, and the form works on a separate BWPhone built from it with the copy constructor.
 * Row clicks come in as "InfoItemTextFragmentAction" broadcasts, handled by a
 * PhoneInfoClickReceiver registered on resume and unregistered on pause. The finishing flag stops
 * onLayoutReady from leaving the screen a second time.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;

import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui.PhoneInfoClickReceiver;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment;

import app.parcel.PhoneExtra;

import broadcast.BroadcastHelper;

public class AddPhoneActivity extends BaseFragmentActivity
{
    /**
     * Header index passed to HeaderFragment.newInstance.
     */
    public final static int DEFAULT_INDEX = 0;

    /**
     * The phone exactly as it was passed in, or null in add mode. A null value here is what
     * selects add mode in the code below.
     */
    public BWPhone originalPhone;
    /**
     * The working object whose values fill the rows. It is never the same reference as
     * originalPhone.
     */
    public BWPhone phone;

    /**
     * Rows are tagged 0 to 3 in display order; the action button is tagged 4 and delete is tagged
     * 5.
     */
    public InfoItemTextFragment phoneNumberRow;
    public InfoItemTextFragment labelRow;
    public InfoItemTextFragment typeRow;
    public InfoItemTextFragment primaryRow;
    public InfoItemTextFragment deleteButton;
    public InfoItemTextFragment actionButton;

    @Override
    public final void onContainerReady(ServiceFactory services)
    {
        // Cleared on each build so that onLayoutReady can close the screen again afterwards.
        finishing = false;

        // With no extra, or an extra holding null, originalPhone stays as it was, which is null on
        // a fresh activity, and the form opens in add mode.
        PhoneExtra phoneExtra = getIntent().getParcelableExtra("KEY_PHONE_TO_UPDATE");
        if (phoneExtra != null)
            originalPhone = (BWPhone) phoneExtra.value;

        // Edits go to the phone field, so originalPhone keeps the values it arrived with and the
        // receiver can tell what changed or what to delete.
        if (originalPhone == null)
            phone = new BWPhone();
        else
            phone = new BWPhone(originalPhone);

        clearTopLayout();
        {
            // The header is built and shown only after the top area has been cleared.
            HeaderFragment title = HeaderFragment.newInstance(getResources().getString(R.string.Phone), true, DEFAULT_INDEX);
            showHeaderFragment(title);
        }

        clearScrollableLayout();
        {
            Context context = getApplicationContext();
            // When either the context or resources are null, no rows or buttons are created and
            // the scrollable area stays empty.
            if (context != null)
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    // These getters take a Context, so their fallback or display text can come
                    // from resources.
                    phoneNumberRow = InfoItemTextFragment.create(resources.getString(R.string.PhoneNumber), phone.getPhoneOrEmpty(context),
                            0, InfoItemTextFragment.ClickStyle._pen_);
                    labelRow = InfoItemTextFragment.create(resources.getString(R.string.Label), phone.getLabelOrEmpty(context),
                            1, InfoItemTextFragment.ClickStyle._pen_);
                    typeRow = InfoItemTextFragment.create(resources.getString(R.string.Type), phone.getTypeDisplayable(context),
                            2, InfoItemTextFragment.ClickStyle._pen_);
                    // The row shows the localized yes or no string, chosen from the working
                    // phone's isPrimary value.
                    primaryRow = InfoItemTextFragment.create(resources.getString(R.string.Primary), resources.getString(phone.isPrimary() ? R.string.yes : R.string.no),
                            3, InfoItemTextFragment.ClickStyle._pen_);
                    // Add mode gets only the AddPhone button. Edit mode gets UpdatePhone plus a
                    // red DeletePhone button.
                    if (originalPhone == null)
                    {
                        actionButton = InfoItemTextFragment.newInstance(resources.getString(R.string.AddPhone),
                                "", 4, InfoItemTextFragment.ClickStyle._button_,
                                R.color.blue_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0);
                    }
                    else
                    {
                        actionButton = InfoItemTextFragment.newInstance(resources.getString(R.string.UpdatePhone),
                                "", 4, InfoItemTextFragment.ClickStyle._button_,
                                R.color.blue_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0);
                        deleteButton = InfoItemTextFragment.newInstance(resources.getString(R.string.DeletePhone),
                                "", 5, InfoItemTextFragment.ClickStyle._button_,
                                R.color.red_2, R.color.dark_gray, "", -1, R.color.dark_gray, 0);
                    }

                    // The layout order is: a 20dip spacer, the four rows, a 10dip gap, the action
                    // button, a 30dip gap, the optional delete button and a 30dip spacer.
                    showInScrollable(DividerFactory.create(R.dimen.view_size_20_dip));
                    showInScrollable(phoneNumberRow);
                    showInScrollable(labelRow);
                    showInScrollable(typeRow);
                    showInScrollable(primaryRow);
                    showInScrollable(DividerFactory.create(R.dimen.view_size_10_dip));
                    showInScrollable(actionButton);
                    showInScrollable(DividerFactory.create(R.dimen.view_size_30_dip));
                    // Null in add mode, so nothing is shown in the delete slot.
                    if (deleteButton != null)
                        showInScrollable(deleteButton);
                    showInScrollable(DividerFactory.create(R.dimen.view_size_30_dip));
                }
            }
        }

        // Leaves the bottom area empty.
        clearBottomLayout();
    }

    @Override
    public final void onDataReady() {
    }

    /**
     * Returns early while finishing is set. Otherwise it leaves through the base back handling and
     * applies the slide-out transition.
     */
    @Override
    public final void onLayoutReady() {
        if (finishing)
            return;

        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Unregisters and nulls the receiver before the base pause runs, so clicks are ignored while
     * the screen is not in the foreground.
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
     * Registers a new receiver on every resume. Any leftover one is unregistered first, so two
     * receivers never handle the same click.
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
        // The receiver is handed this activity and can reach its public phone, originalPhone, row
        // and finishing fields.
        infoReceiver = new PhoneInfoClickReceiver(this, r, context);

        IntentFilter filter = new IntentFilter("InfoItemTextFragmentAction");
        broadcastHelper.register(infoReceiver, filter);
    }

    /**
     * Kept so that onPause can unregister the same instance onResumeFragments registered.
     */
    public PhoneInfoClickReceiver infoReceiver;
    public boolean finishing;
}
