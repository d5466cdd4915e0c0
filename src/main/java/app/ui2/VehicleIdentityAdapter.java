package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;

import app.core.TypefaceCache;
import app.ui.BaseFragmentActivity;

/**
 * Lists vehicle identities. Each inflated row gets its own click listener once, and that listener
 * is reused when the row is recycled.
 */
public final class VehicleIdentityAdapter extends ArrayAdapter<BWVehicleIdentity> {

    public VehicleSelectionListener fragment;

    public VehicleIdentityAdapter(BaseFragmentActivity activity, ArrayList<BWVehicleIdentity> arrayList, VehicleSelectionListener fragment) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(activity.getApplicationContext(), 0, arrayList);
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        View view = convertView;
        // View lookup cache stored in tag
        VehicleViewHolder viewHolder;
        if (view == null) {
            // Get the data item for this position
            view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vehicle_identity_picker_item, parent, false);
            final Context context = getContext();
            // The holder is created and tagged only here; the binding code below reads it back
            // from the tag.
            if (context != null) {
                // UI typeface
                Typeface latoRegular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
                Typeface latoBold = TypefaceCache.getTypeface(context, "fonts/Lato-Bold.ttf");
                final LinearLayout main = view.findViewById(R.id.main_linear_layout);
                // The listener is given the row view rather than a position, because a recycled
                // row shows different items over time.
                main.setOnClickListener(new VehicleItemClickListener(this, view));
                // Populate the data into the template view using the data object
                viewHolder = new VehicleViewHolder();
                viewHolder.vinView = view.findViewById(R.id.vin_edit_text);
                viewHolder.vinView.setTypeface(latoBold);
                viewHolder.descriptionView = view.findViewById(R.id.description_edit_text);
                viewHolder.descriptionView.setTypeface(latoRegular);
                // Cache the viewHolder object inside the fresh view
                view.setTag(viewHolder);
            }
        }
        // Get BWVehicleIdentity item for this position
        BWVehicleIdentity identity = getItem(position);
        // Populate the data from the data object via the viewHolder object
        // into the view
        viewHolder = (VehicleViewHolder) view.getTag();
        final Context context = getContext();
        // Set on every bind, so a recycled row always points at the item it currently shows.
        viewHolder.vehicle = identity;
        // A null item blanks the title line only.
        if (identity == null) {
            viewHolder.vinView.setText("");
        } else {
            // The first line shows the description. The second joins the VIN and make/model/year
            // with " - ".
            viewHolder.vinView.setText(identity.getDescriptionString(context));
            viewHolder.descriptionView.setText(identity.getVinString(context) + " - " + identity.getMakeModelYearString(context));
        }
        // Return the completed view to render on screen
        return view;
    }

    /**
     * Marker interface with no methods.
     */
    public interface VehicleSelectionListener {
    }

    // View lookup cache
    public final class VehicleViewHolder {
        public TextView vinView;
        public TextView descriptionView;
        public BWVehicleIdentity vehicle;    // UI not involved
    }

}
