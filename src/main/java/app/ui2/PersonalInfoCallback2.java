/*
 * Fills in the customer, creator and dispatcher names of a job's detail view. It uses a map of
 * personal info keyed by identity id.
 */
package app.ui2;

import android.content.Context;
import android.util.LongSparseArray;

import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;

import app.service.OrganizationService;

public final class PersonalInfoCallback2 implements OrganizationService.PersonalInfoMapCallback {

	public final JobInfoFragment fragment;
	public final Context context;

	@Override
	public final void onResult(final LongSparseArray<BWPersonalInfo> dataMap) {
		final InfoItemTextFragment customerFragment = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsKey(2));
		if(customerFragment != null) {
			BWPersonalInfo customer = dataMap.get(fragment.job.getCustomerIdentity().getId());
			if(customer != null) {
				customerFragment.showBodyText(customer.getNameString(context));
			}
		}
		final InfoItemTextFragment creatorFragment = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsKey(3));
		if(creatorFragment != null) {
			BWPersonalInfo creator = dataMap.get(fragment.job.getCreatorIdentity().getId());
			if(creator != null) {
				creatorFragment.showBodyText(creator.getNameString(context));
			}
		}
		final InfoItemTextFragment dispatcherFragment = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsKey(4));
		if(dispatcherFragment != null) {
			BWPersonalInfo dispatcher = dataMap.get(fragment.job.getDispatcherIdentity().getId());
			if(dispatcher != null) {
				dispatcherFragment.showBodyText(dispatcher.getNameString(context));
			}
		}
	}

	@Override
	public final void onFailure() {

	}

	public PersonalInfoCallback2(JobInfoFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}
}
