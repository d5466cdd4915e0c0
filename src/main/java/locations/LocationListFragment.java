/*
 * Shows the head of the LoMa debug screen from two parcelled arguments. setupViews unpacks the
 * location list and the marked location, and writes the count into the title. When there is a
 * marker, it also writes the marker's date and time, its position text from
 * LocationItemFragment.describe and its address into the body.
 */
package locations;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Location;

import java.util.Locale;

import app.service.ServiceFactory;
import app.ui2.BaseFragment;

/**
 * The head of the LoMa debug screen: how many locations are held and the marked one (the latest
 * live fix, or a tapped row), with its time, position and address.
 */
public class LocationListFragment extends BaseFragment {
    /**
     * Set from the arguments in setupViews: an empty list when none was passed, and null until
     * setupViews runs.
     */
    public LocationList locations;
    public Location marker;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_item_text;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View view) {
        Bundle args = getArguments();
        // These keys must match the ones used where the fragment's arguments are built; a missing
        // key gives null and the fallbacks below.
        LocationListParcelable list = args.getParcelable("keyLomaList");
        LocationParcelable markerParcel = args.getParcelable("keyMarkerLocation");
        locations = list != null ? list.locations : new LocationList();
        marker = markerParcel != null ? markerParcel.location : null;

        TextView titleView = view.findViewById(R.id.title_text_view);
        TextView textView = view.findViewById(R.id.text_text_view);
        // Locale.US keeps the digits Western whatever the device locale, e.g. a list of 3 gives "3
        // locations".
        titleView.setText(String.format(Locale.US, "%d locations", locations.size()));
        if (marker != null) {
            // The address gets its own line only when present; null or empty adds nothing. Without
            // a marker the body keeps the text the layout sets.
            String address = marker.address == null || marker.address.isEmpty() ? "" : "\n" + marker.address;
            textView.setText(DateUtils.formatDateTime(getContext(), marker.ts,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) + "\n"
                    + LocationItemFragment.describe(marker) + address);
        }
    }
}
