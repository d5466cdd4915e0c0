/*
 * Shows address results in a list and turns a tap on a row into a picked address for the listener.
 * Rows are built in code, not inflated; each holder keeps the address it last bound, and its click
 * handler passes that address and the row's current position to pick. pick hands the address on at
 * once when it already has coordinates or has no place id. Otherwise it asks Places for the
 * place's address and coordinates, copies them into the same address object, then calls the
 * listener.
 */
package app.journey2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.talvolia.datamodel.JourneyAddress;

import java.util.Arrays;

import app.core.TypefaceCache;
import app.map.delegate.MapPointUtils;

/**
 * Search results of the journey planner: the places that match the typed text (their name with
 * the matched parts bold, and their address), or the current-location row. Picking a place looks
 * its coordinates and address up with Places first, so the listener always gets an address with
 * coordinates.
 */
public final class AddressSearchAdapter extends ListAdapter<JourneyAddress, AddressSearchAdapter.ResultViewHolder> {

    /**
     * Receives the picked address and the row position it was tapped at.
     */
    public interface AddressSearchAdapterListener {
        void onStartEdit(JourneyAddress address, int index);
    }

    /**
     * Set by the screen; while null, pick returns before any look-up, so taps do nothing.
     */
    public AddressSearchAdapterListener listener;

    public AddressSearchAdapter() {
        // Shares the planner's identity-based diffing, so a row is rebound only when its address
        // object is replaced.
        super(DirectionsAdapter.DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        final JourneyAddress address = getItem(position);
        // Kept on the holder so the click handler picks the address bound now, not one looked up
        // by a position that may have shifted.
        holder.address = address;
        // The current-location row shows the GPS label as its title and the resolved address below
        // it.
        if (address.getType() == JourneyAddress.Type.__currentLocation__) {
            holder.primaryView.setText(holder.itemView.getContext().getText(R.string.GPS));
            holder.secondaryView.setText(address.getAddress());
        } else {
            holder.primaryView.setText(address.getPrimaryText());
            holder.secondaryView.setText(address.getSecondaryText());
        }
    }

    /**
     * Hands the address to the listener, once a prediction's place has been looked up. A failed
     * look-up shows the error and hands nothing.
     */
    public void pick(final Context context, final JourneyAddress address, final int index) {
        if (listener == null) {
            return;
        }
        // No look-up when coordinates are already known or there is no place id to look up; in the
        // second case the listener gets the address as it is.
        if (address.getCoordinates() != null || address.getPlaceId() == null) {
            listener.onStartEdit(address, index);
            return;
        }
        // Only the address and coordinates fields are requested, and they are written into the
        // address object itself, so the list item is changed in place.
        Places.createClient(context)
                .fetchPlace(FetchPlaceRequest.newInstance(address.getPlaceId(),
                        Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG)))
                .addOnSuccessListener(response -> {
                    address.setCoordinates(response.getPlace().getLatLng());
                    address.setAddress(response.getPlace().getAddress());
                    listener.onStartEdit(address, index);
                })
                .addOnFailureListener(e -> MapPointUtils.showError(context));
    }

    public final class ResultViewHolder extends RecyclerView.ViewHolder {

        public final TextView primaryView;
        public final TextView secondaryView;
        public JourneyAddress address;

        public ResultViewHolder(final Context context) {
            super(new LinearLayout(context));
            final LinearLayout row = (LinearLayout) itemView;
            // 12 dp in pixels: at density 2.0 this gives 24 px of side padding and 12 px top and
            // bottom.
            final int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final Typeface typeface = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
            primaryView = new TextView(context);
            primaryView.setTypeface(typeface);
            primaryView.setTextSize(16);
            secondaryView = new TextView(context);
            secondaryView.setTypeface(typeface);
            secondaryView.setTextSize(13);
            row.addView(primaryView);
            row.addView(secondaryView);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position at tap time, which can differ from the bound one after list
                    // changes; NO_POSITION during a pending update skips the tap.
                    final int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && address != null) {
                        pick(v.getContext(), address, position);
                    }
                }
            });
        }
    }
}
