/*
 * Builds a profile screen for one BWHumanIdentity from child fragments placed in main_layout.
 * Sections cover basic info, phones, and addresses when any organization exists. Each organization
 * adds its job title and custom fields, and an attachments section appears when allowed. Every row
 * gets a numeric id from a per-section offset, and some rows are also tagged with that id as a
 * string. setItemText, resetItem and getItemText use the tag to reach a row later. A
 * ProfileClickReceiver listens for row-click broadcasts only while the fragment is resumed. Phone
 * and address editor results change the identity in place and rebuild the whole screen through
 * showIdentity.
 */
package com.talvolia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.datamodel.BWOrgProfile;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPhone;

import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui2.BaseFragment;
import app.ui2.PersonalInfoCallback;
import app.ui2.ProfileClickReceiver;
import views.SectionHeaderFragment;

import compat.DrawableLoader;

import app.model.AddressExtra;
import app.parcel.PhoneExtra;

import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastHelper;

public class ProfileFragment extends BaseFragment
{
	public final static int DEFAULT_VALUE = 0;
	public BWHumanIdentity identity;
	/** Whether the title and names open an editor: the client config allows profile editing. */
	public boolean nameEditable;


	public ArrayList<BWOrganization> organizations;
	/**
	 * Set to false each time showIdentity rebuilds the screen.
	 */
	public boolean dirty;

	/**
	 * Finds the row by its string tag and replaces its body text. Nothing happens when no fragment
	 * has that tag. Rows added with a null tag, such as phones and addresses, can't be reached
	 * this way.
	 */
	public static void setItemText(ProfileFragment profileFragment, String text, String tag)
	{
		FragmentManager fm = profileFragment.getChildFragmentManager();
		InfoItemTextFragment selectedFragment = (InfoItemTextFragment) fm.findFragmentByTag(tag);
		if (selectedFragment != null)
		{
			selectedFragment.showBodyText(text);
		}
	}

	/**
	 * Puts the tagged row back into its loading state, with the same silent no-op when the tag
	 * isn't found.
	 */
	public static void resetItem(ProfileFragment profileFragment, String tag)
	{
		FragmentManager fm = profileFragment.getChildFragmentManager();
		InfoItemTextFragment selectedFragment = (InfoItemTextFragment) fm.findFragmentByTag(tag);
		if (selectedFragment != null)
		{
			selectedFragment.showLoading();
		}
	}

	/** The identity shown, null until showIdentity. */
	public BWHumanIdentity getIdentity()
	{
		return identity;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_profile;
	}

	@Override
	public void setupViews(@NonNull final ServiceFactory serviceFactory, @NonNull final View rootView)
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The phone editor result may carry a deleted phone, an added phone, or both. The delete
		// is applied before the add, so an edited phone is replaced. identity must already be set
		// by showIdentity.
		if (requestCode == 19870)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					PhoneExtra deletePhoneWrapper = data.getParcelableExtra("KEY_PHONE_DELETED");
					if (deletePhoneWrapper != null)
						identity.deletePhone((BWPhone) deletePhoneWrapper.value);

					PhoneExtra addPhoneWrapper = data.getParcelableExtra("KEY_PHONE_ADDED");
					if (addPhoneWrapper != null)
						identity.addPhone((BWPhone) addPhoneWrapper.value);

					// The full rebuild also resets dirty and starts a new personal-info fetch.
					showIdentity(identity);

				}
			}
		}
		else if (requestCode == 19871)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					// The address result follows the same order as phones: delete first, then add,
					// then a full rebuild.
					AddressExtra deleteAddressWrapper = data.getParcelableExtra("KEY_ADDRESS_DELETED");
					if (deleteAddressWrapper != null)
						identity.deleteAddress((BWAddress) deleteAddressWrapper.value);

					AddressExtra addAddressWrapper = data.getParcelableExtra("KEY_ADDRESS_ADDED");
					if (addAddressWrapper != null)
						identity.addAddress((BWAddress) addAddressWrapper.value);

					showIdentity(identity);
				}
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Context context = getContext();
		if(context != null)
		{
			// The receiver here is usually already null, since onPause unregisters and clears it.
			if (receiver != null)
				BroadcastHelper.getInstance(context).unregisterReceiver(receiver);
		}
	}

	public ProfileClickReceiver receiver;

	@Override
	public void onPause()
	{
		final Context context = getContext();
		if(context != null)
		{
			final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
			if(receiver != null)
			{
				broadcastHelper.unregisterReceiver(receiver);
				receiver = null;
			}
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// The receiver is recreated on each resume and dropped on pause, so row clicks are handled
		// only while the fragment is in the foreground.
		super.onResume();

		final Context context = getContext();
		if(context != null)
		{
			final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
			if(receiver != null)
			{
				broadcastHelper.unregisterReceiver(receiver);
				receiver = null;
			}
			receiver = new ProfileClickReceiver(this);
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("InfoItemTextFragmentAction");
			broadcastHelper.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Row ids are split into ranges: basic fields use 0-2, phones from 10000, addresses from
	 * 20000, and organization data from 30000. Each Add button uses the bare offset of its range,
	 * and the entries start one above it.
	 */
	private final static int OFFSET_DATAFIELDS = 30000;
	private final static int OFFSET_PHONES = 10000;
	private final static int OFFSET_ADDRESSES = 20000;
	private final static int OFFSET_TITLE = 0;
	private final static int OFFSET_FIRST_NAME = 1;
	private final static int OFFSET_LAST_NAME = 2;

	public void showIdentity(BWHumanIdentity identity)
	{
		View rootView = getView();
		if(rootView != null)
		{
			LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
			// The old views are cleared here, and the old child fragments are removed in the
			// transaction below. Calling this method again replaces the screen instead of adding
			// to it.
			mainLayout.removeAllViewsInLayout();
		}

		Context context = getContext();
		if(context == null)
			return;

		BWClientConfig clientConfig = getTripsService().getClientConfig();
		// A missing client config counts as editable. Editing is off only when a config exists and
		// refuses profile editing.
		boolean canEdit = (clientConfig == null) || clientConfig.allowProfileEditing();

		this.identity = identity;
		this.nameEditable = canEdit;
		this.dirty = false;
		Resources res = getResources();

		OrganizationService identityService = getSessionService();
		FragmentManager fragmentManager = getChildFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only children placed in main_layout are removed, so child fragments in other containers
		// survive the rebuild.
		for(Fragment oldFragment : fragmentManager.getFragments())
		{
			if(oldFragment.getId() == R.id.main_layout)
				transaction.remove(oldFragment);
		}

		SectionHeaderFragment headerFragment = SectionHeaderFragment.newInstance(res.getString(R.string.Information), false);
		transaction.add(R.id.main_layout, headerFragment, null);

		// Title and names start with an empty body. Their tags match their offsets, so later text
		// can be set through setItemText.
		String curValue = "";
		InfoItemTextFragment botFragment = InfoItemTextFragment.newInstance(res.getString(R.string.Title), curValue,
		   OFFSET_TITLE,
		   canEdit ? InfoItemTextFragment.ClickStyle._pen_ : InfoItemTextFragment.ClickStyle._none_);
		transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_TITLE));

		botFragment = InfoItemTextFragment.newInstance(res.getString(R.string.first_name), curValue,
		   OFFSET_FIRST_NAME, canEdit ? InfoItemTextFragment.ClickStyle._pen_
		   : InfoItemTextFragment.ClickStyle._none_);
		transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_FIRST_NAME));

		botFragment = InfoItemTextFragment.newInstance(res.getString(R.string.last_name), curValue,
		   OFFSET_LAST_NAME, canEdit ? InfoItemTextFragment.ClickStyle._pen_
		   : InfoItemTextFragment.ClickStyle._none_);
		transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_LAST_NAME));

		List<BWPhone> phones = identity.getPhones();
		int phonesCount = phones.size();

		// The Phones header is shown when there is a phone to list or an Add button to offer.
		if(phonesCount > 0 || canEdit)
		{
			headerFragment = SectionHeaderFragment.newInstance(res.getString(R.string.Phones), false);
			transaction.add(R.id.main_layout, headerFragment, null);
		}
		// Phone rows get ids 10001, 10002 and so on, in list order. The title depends on the index
		// and the total count.
		for(int phoneIndex = 0, phonePosition = OFFSET_PHONES + 1; phoneIndex < phonesCount; phoneIndex++, phonePosition++)
		{
			CharSequence phoneTitle, phoneValue;
			BWPhone phone = identity.getPhones().get(phoneIndex);
			phoneTitle = phone.getPhoneTitleMultilineString(phoneIndex, phonesCount, context);
			phoneValue = phone.getPhone();

			botFragment = InfoItemTextFragment.newInstance(phoneTitle, phoneValue, phonePosition,
			   canEdit ? InfoItemTextFragment.ClickStyle._arrow_ : InfoItemTextFragment.ClickStyle._none_);
			transaction.add(R.id.main_layout, botFragment, null);
		}
		if(canEdit)
		{
			String buttonText = getString(R.string.Add);
			// The Add button carries the bare phone offset 10000 as its id, which sets it apart
			// from phone entries.
			botFragment = InfoItemTextFragment.newInstance(buttonText, "", OFFSET_PHONES,
			   InfoItemTextFragment.ClickStyle._arrow_, R.color.blue_2
			   , R.color.dark_gray, "", -1, R.color.dark_gray, 0);
			transaction.add(R.id.main_layout, botFragment, null);
		}

		organizations = identityService.getOrganizations();
		int organizationId = 0;
		// Addresses and all organization sections appear only when the session service returns at
		// least one organization.
		if (organizations.size() > 0)
		{
			List<BWAddress> addresses = identity.getAddresses();
			int addressesCount = addresses.size();

			if(addressesCount > 0 || canEdit)
			{
				headerFragment = SectionHeaderFragment.newInstance(res.getString(R.string.Addresses), false);
				transaction.add(R.id.main_layout, headerFragment, null);
			}
			for(int addressIndex = 0, addressPosition = OFFSET_ADDRESSES + 1; addressIndex < addressesCount; addressIndex++, addressPosition++)
			{
				CharSequence addressTitle, addressValue;
				BWAddress address = identity.getAddresses().get(addressIndex);
				addressTitle = address.getAddressTitleMultilineString(addressIndex, addressesCount, getContext());
				addressValue = address.getAddressMultilineString(context);

				botFragment = InfoItemTextFragment.newInstance(addressTitle, addressValue, addressPosition,
				   canEdit ? InfoItemTextFragment.ClickStyle._arrow_ : InfoItemTextFragment.ClickStyle._none_);
				transaction.add(R.id.main_layout, botFragment, null);
			}
			if(canEdit)
			{
				String buttonText = getString(R.string.Add);
				botFragment = InfoItemTextFragment.newInstance(buttonText, "", OFFSET_ADDRESSES
				   , InfoItemTextFragment.ClickStyle._arrow_, R.color.blue_2
				   , R.color.dark_gray, "", -1, R.color.dark_gray, 0);
				transaction.add(R.id.main_layout, botFragment, null);
			}

			// organizationId is a running stride of 10000 per organization, not the organization's
			// own id. The first organization uses 30000 and the second uses 40000.
			for(BWOrganization organization : organizations)
			{
				// Per-organization headers appear only with two or more organizations. A single
				// organization's rows sit directly under Addresses.
				if (organizations.size() > 1)
				{
					headerFragment = SectionHeaderFragment.newInstance(organization.getName(), false);
					transaction.add(R.id.main_layout, headerFragment, null);
				}

				BWOrgProfile profile = identity.getProfile(organization.getId());

				String jobTitle = profile.getJobTitleOrEmpty(context);
				botFragment = InfoItemTextFragment.newInstance(res.getString(R.string.Job_title), jobTitle,
				   OFFSET_DATAFIELDS + organizationId, canEdit ? InfoItemTextFragment.ClickStyle._pen_
				   : InfoItemTextFragment.ClickStyle._none_);
				transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_DATAFIELDS + organizationId));

				// dataId starts at -1 and is raised before the switch, so the first field is 0. A
				// field of an unhandled type still uses up an index and adds no row. Example: the
				// third field of the second organization gets 30000 + 10000 + 1 + 2 = 40003.
				int dataId = -1;
				List<BWOrgField> fields = identity.getFields(organization.getId());
				for(BWOrgField field : fields)
				{
					dataId++;
					switch(field.getType())
					{
						case _boolean_:
							String b = getString(((BWOrgFieldBoolean) field).getCurrentValue() ? R.string.yes
							   : R.string.no);
							botFragment = InfoItemTextFragment.newInstance(field.getTitle(), b,
							   OFFSET_DATAFIELDS + organizationId + 1 + dataId, canEdit ?
							   InfoItemTextFragment.ClickStyle._pen_ : InfoItemTextFragment.ClickStyle._none_);
							transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_DATAFIELDS + organizationId + 1 + dataId));
							break;
						case _date_:
							b = BWOrgFieldDate.getValueString(context, ((BWOrgFieldDate) field).getCurrentValue());
							botFragment = InfoItemTextFragment.newInstance(field.getTitle(), b,
							   OFFSET_DATAFIELDS + organizationId + 1 + dataId, canEdit ?
							   InfoItemTextFragment.ClickStyle._pen_ : InfoItemTextFragment.ClickStyle._none_);
							transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_DATAFIELDS + organizationId + 1 + dataId));
							break;
						case _number_:
							// The number is cast to int before formatting, so it always shows as a
							// whole number.
							b = String.valueOf((int) ((BWOrgFieldNumber) field).getCurrentValue());
							botFragment = InfoItemTextFragment.newInstance(field.getTitle(), b,
							   OFFSET_DATAFIELDS + organizationId + 1 + dataId, canEdit ?
							   InfoItemTextFragment.ClickStyle._pen_ : InfoItemTextFragment.ClickStyle._none_);
							transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_DATAFIELDS + organizationId + 1 + dataId));
							break;
						case _text_:
							b = ((BWOrgFieldText) field).getCurrentValue();
							botFragment = InfoItemTextFragment.newInstance(field.getTitle(), b,
							   OFFSET_DATAFIELDS + organizationId + 1 + dataId, canEdit ?
							   InfoItemTextFragment.ClickStyle._pen_ : InfoItemTextFragment.ClickStyle._none_);
							transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_DATAFIELDS + organizationId + 1 + dataId));
							break;
						case _text_enum_:
							b = ((BWOrgFieldTextEnum) field).getCurrentValue();
							botFragment = InfoItemTextFragment.newInstance(field.getTitle(), b,
							   OFFSET_DATAFIELDS + organizationId + 1 + dataId, canEdit ?
							   InfoItemTextFragment.ClickStyle._pen_ : InfoItemTextFragment.ClickStyle._none_);
							transaction.add(R.id.main_layout, botFragment, String.valueOf(OFFSET_DATAFIELDS + organizationId + 1 + dataId));
							break;
					}
				}
				organizationId += OFFSET_PHONES;
			}
		}

		// Attachments need both the camera and external-storage write permissions, plus editing
		// rights. Otherwise the section is left out with no request.
		boolean mayCaptureOrPickPicture = DrawableLoader.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
		   && DrawableLoader.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if(mayCaptureOrPickPicture && canEdit)
		{
			headerFragment = SectionHeaderFragment.newInstance(res.getString(R.string.Attachments), false);
			transaction.add(R.id.main_layout, headerFragment, null);

			transaction.add(R.id.main_layout,
			   AttachmentsFragment.newInstance(identity.getId(), AttachmentsFragment.ObjectType.eIdentity, identity.getAttachments()),
			   null);
		}

		// A header with an empty title closes the list.
		headerFragment = SectionHeaderFragment.newInstance("", false);
		transaction.add(R.id.main_layout, headerFragment, null);

		transaction.commit();
		// The transaction is run at once, so every tagged row exists before fetchPersonalInfo
		// starts. The callback can then find rows by tag.
		fragmentManager.executePendingTransactions();

		identityService.fetchPersonalInfo(identity.getId(), identity.getPrivateKeys(), new PersonalInfoCallback(ProfileFragment.this, context));
	}

	/**
	 * Returns the body text of the tagged row, or an empty string when no fragment has that tag.
	 */
	public String getItemText(String tag)
	{
		FragmentManager fm = getChildFragmentManager();
		InfoItemTextFragment selectedFragment = (InfoItemTextFragment) fm.findFragmentByTag(tag);
		return selectedFragment != null ? selectedFragment.getBodyText() : "";
	}
}
