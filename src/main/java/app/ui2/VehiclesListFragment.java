/*
 * Lists up to five vehicle identities for an organization passed in the fragment arguments.
 * setupViews unwraps the organization, finds the title and container views and creates an empty
 * VehicleAdapter. refreshVehicles then fills the adapter from the sync service and adds each row
 * view straight into a LinearLayout, with no scrolling list or view recycling.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWOrganization;

import parcel.OrgParcelWrapper;
import parcel.OrgParcelable;

import java.util.ArrayList;

public class VehiclesListFragment extends BaseFragment {

	public TextView titleView;
	public BWOrganization organization;
	public LinearLayout vehiclesListView;
	public VehicleAdapter vehicleAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vehicles_list;
	}

	@Override
	public void setupViews(ServiceFactory services, View layout) {
		
		Typeface bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
		
		Bundle args = getArguments();
		// The argument is read as an OrgParcelable and held as its OrgParcelWrapper type, whose
		// value field carries the organization.
		OrgParcelWrapper wrapper = (OrgParcelable) args.getParcelable("keyOrg");
		// Without a wrapper, setup stops before the title, container and adapter are assigned, so
		// refreshVehicles must not be called in that case.
		if (wrapper == null) return;

		organization = (BWOrganization) wrapper.value;
		
		titleView = (TextView)layout.findViewById(R.id.title_text_view);
		titleView.setTypeface(bold);
				
		vehiclesListView = (LinearLayout)layout.findViewById(R.id.vehicles_list_view);
		vehicleAdapter = new VehicleAdapter((BaseFragmentActivity)getActivity(), new ArrayList());

		refreshVehicles();
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

	}
	
	public void refreshVehicles() {
		
		// The container and the adapter are both emptied first, so calling refresh again does not
		// duplicate rows.
		vehiclesListView.removeAllViews();
		vehicleAdapter.clear();
		// At most the 5 most recent vehicle identities of this organization
		vehicleAdapter.addAll(getSyncService().getVehicleIdentities(organization.getId(), 5));
		
		for (int i = 0; i < vehicleAdapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, and the container
			// is passed as the parent.
			View v = vehicleAdapter.getView(i, null, vehiclesListView);
			vehiclesListView.addView(v);
		}
		
		// The title hides when the organization has no vehicles to list.
		titleView.setVisibility(vehicleAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		
	}
}
