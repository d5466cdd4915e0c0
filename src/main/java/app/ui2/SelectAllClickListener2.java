/*
 * Toggles the brake-event markers on a trip card's map. Each click flips the brake layout's
 * selected state and shows or hides every brake marker to match. A card with no brake events
 * ignores the click.
 */
package app.ui2;

import android.view.View;

import java.util.Objects;

import com.google.android.gms.maps.model.Marker;

public final class SelectAllClickListener2 implements View.OnClickListener {

    public final TripCardAdapter owner;
    public final TripCardAdapter.TripViewHolder item;

    public SelectAllClickListener2(TripCardAdapter owner, TripCardAdapter.TripViewHolder item) {

        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {

        if (item.brakeEvents.isEmpty()) {
            return;
        }

        // Example: if the layout is selected, the click deselects it and hides all brake markers.
        // The next click selects it and shows them again.
        boolean selected = !item.brakeLayout.isSelected();

        Objects.requireNonNull(owner);
        item.brakeLayout.setSelected(selected);
        for (Marker marker : item.brakeEvents) {
            marker.setVisible(selected);
        }
    }
}
