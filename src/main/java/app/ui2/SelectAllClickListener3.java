/*
 * Toggles the speed events on a trip card's map. A click flips the speed row's selected state and
 * sets every speed marker and event overlay line to match it.
 */
package app.ui2;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public final class SelectAllClickListener3 implements View.OnClickListener {
    public final TripCardAdapter owner;
    public final TripCardAdapter.TripViewHolder holder;

    public SelectAllClickListener3(final TripCardAdapter owner, final TripCardAdapter.TripViewHolder vh) {
        this.owner = owner;
        this.holder = vh;
    }

    @Override
    public final void onClick(View v) {
        // With no speed markers the click does nothing, even if overlay lines exist.
        if (this.holder.speedEvents.isEmpty()) {
            return;
        }
        // Visibility follows the new selected state, so the markers and lines stay in step with
        // the row.
        boolean newSelection = !this.holder.speedLayout.isSelected();
        TripCardAdapter.TripViewHolder vh = this.holder;
        vh.speedLayout.setSelected(newSelection);
        for (Marker marker : vh.speedEvents) {
            marker.setVisible(newSelection);
        }
        // The speeding events' lines are the trip's event overlays.
        for (Polyline polyline : vh.eventOverlays) {
            polyline.setVisible(newSelection);
        }
    }
}
