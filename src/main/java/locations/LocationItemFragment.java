/*
 * Fills one row from its arguments: a LocationParcelable under keyLocationEvent, a row number
 * under keyLocationId and a distance in metres under keyDist. setupViews writes these into the
 * title and text views and wires a tap that passes the location to callbacks. onAttach sets
 * callbacks to the host activity when that activity implements LocationListCallbacks.
 */
package locations;

import android.content.Context;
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
 * One stored location on the LoMa debug screen: its number in the list and time, then where it
 * is, how exact, the activity state and the distance from the row above. A tap makes it the
 * marked location.
 */
public class LocationItemFragment extends BaseFragment {
    public Location location;
    public LocationListCallbacks callbacks;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_item_text;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View view) {
        // getArguments is used without a null check, so the fragment must be created with
        // arguments.
        Bundle args = getArguments();
        LocationParcelable parcel = args.getParcelable("keyLocationEvent");
        location = parcel != null ? parcel.location : null;
        TextView titleView = view.findViewById(R.id.title_text_view);
        TextView textView = view.findViewById(R.id.text_text_view);
        // Without a parcel, only the row number shows and no click listener is set.
        if (location == null) {
            titleView.setText("#" + args.getInt("keyLocationId"));
            return;
        }
        titleView.setText("#" + args.getInt("keyLocationId") + "  " + DateUtils.formatDateTime(getContext(), location.ts,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // The distance is 0 when keyDist is missing. %.0f rounds it to whole metres, so 12.6
        // prints as 13.
        textView.setText(String.format(Locale.US, "%s, %.0f m", describe(location), args.getDouble("keyDist", 0)));
        view.findViewById(R.id.cell_linear_layout).setOnClickListener(v -> {
            // callbacks is checked at tap time, so a tap does nothing when the host does not
            // implement the interface.
            if (callbacks != null) {
                callbacks.onLocationUpdate(location);
            }
        });
    }

    /** E.g. "45.50000, -73.60000 ±5 m, WALKING". */
    public static String describe(Location location) {
        // Locale.US keeps a decimal point whatever the device locale. Coordinates get five
        // decimals and accuracy whole metres.
        return String.format(Locale.US, "%.5f, %.5f \u00b1%.0f m, %s",
                location.lat, location.lng, location.acc, location.StateStr());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without LocationListCallbacks leaves callbacks null instead of failing the cast.
        callbacks = context instanceof LocationListCallbacks ? (LocationListCallbacks) context : null;
    }
}
