/*
 * Toggles the turn-event markers on a trip card's map. Each click flips the turn layout's selected
 * state and shows or hides every turn marker to match. A card with no turn events ignores the
 * click.
 */
package app.ui2;

import android.view.View;

import java.util.Objects;

import com.google.android.gms.maps.model.Marker;

public final class SelectToggleClickListener implements View.OnClickListener {

    public final TripCardAdapter owner;
    public final TripCardAdapter.TripViewHolder item;

    public SelectToggleClickListener(TripCardAdapter adapter, TripCardAdapter.TripViewHolder item) {

        this.owner = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {

        if (item.turnEvents.isEmpty()) {
            return;
        }

        // Example: if the layout is not selected, the click selects it and shows all turn markers.
        // The next click hides them again.
        boolean selected = !item.turnLayout.isSelected();

        Objects.requireNonNull(owner);
        item.turnLayout.setSelected(selected);
        for (Marker marker : item.turnEvents) {
            marker.setVisible(selected);
        }
    }
}
