package app.ui2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWVehicleIdentity;

import app.core.TypefaceCache;
import app.ui.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Adapter that shows each BWVehicleIdentity as a row with its description text. Rows are inflated
 * once and reused, with their text view cached in a VehicleViewHolder kept in the row's tag.
 */
public final class VehicleAdapter extends ArrayAdapter<BWVehicleIdentity> {
	public BaseFragmentActivity activity;

	public VehicleAdapter(BaseFragmentActivity activity, ArrayList<BWVehicleIdentity> vins) {
		// The base adapter gets the application context, so getContext() below returns it, while
		// the typeface is loaded through the activity.
		super(activity.getApplicationContext(), 0, vins);
		this.activity = activity;
	}

	public final class VehicleViewHolder {
		public BWVehicleIdentity vehicle;
		public TextView vinText;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		// Get the data item for this position
		BWVehicleIdentity vehicle = getItem(position);

		// Only a freshly inflated row gets its click listener, typeface and holder; reused rows
		// keep the ones set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vehicle, parent, false);
			Typeface typeface = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");
			LinearLayout main_layout = convertView.findViewById(R.id.main_linear_layout);
			VehicleClickListener clickListener = new VehicleClickListener(this, convertView);
			main_layout.setOnClickListener(clickListener);

			VehicleViewHolder holder = new VehicleViewHolder();
			holder.vinText = convertView.findViewById(R.id.vin_edit_text);
			holder.vinText.setTypeface(typeface);

			convertView.setTag(holder);
		}

		VehicleViewHolder holder = (VehicleViewHolder) convertView.getTag();
		// A null item shows an empty row and leaves the holder's vehicle unchanged.
		if ( vehicle == null ) {
			holder.vinText.setText("");
		}
		else {
			holder.vehicle = vehicle;
			holder.vinText.setText(vehicle.getDescriptionString(getContext()));
		}
		return convertView;
	}
}
