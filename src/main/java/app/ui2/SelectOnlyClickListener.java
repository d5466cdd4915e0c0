/*
 * Toggles the phone events on a trip card's map. A click flips the phone row's selected state and
 * shows or hides every phone marker to match it.
 */
package app.ui2;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public final class SelectOnlyClickListener implements View.OnClickListener {
    public final TripCardAdapter owner;
    public final TripCardAdapter.TripViewHolder holder;

    public SelectOnlyClickListener(final TripCardAdapter owner, final TripCardAdapter.TripViewHolder vh) {
        this.owner = owner;
        this.holder = vh;
    }

    @Override
    public final void onClick(View v) {

        // A card without phone markers ignores the click and keeps its current selected state.
        if (this.holder.phoneEvents.isEmpty()) {
            return;
        }
        boolean newSelection = !this.holder.phoneLayout.isSelected();
        TripCardAdapter.TripViewHolder vh = this.holder;
        vh.phoneLayout.setSelected(newSelection);
        for (Marker marker : vh.phoneEvents) {
            marker.setVisible(newSelection);
        }
    }
}
