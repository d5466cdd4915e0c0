/*
 * Toggles a trip card's acceleration-event markers as a group. The selected state of the holder's
 * acceleration layout is the switch, and every marker's visibility follows it.
 */
package app.ui2;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public final class SelectAllClickListener implements View.OnClickListener {

    public final TripCardAdapter adapter;
    public final TripCardAdapter.TripViewHolder holder;

    public SelectAllClickListener(TripCardAdapter adapter, TripCardAdapter.TripViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // With no markers, the click changes nothing, not even the layout's selected state.
        if (holder.accelEvents.isEmpty()) return;
        // The new state is the inverse of the current one, so repeated clicks alternate between
        // showing and hiding.
        boolean isSelected = !holder.accelLayout.isSelected();
        holder.accelLayout.setSelected(isSelected);
        for (Marker marker : holder.accelEvents) {
            marker.setVisible(isSelected);
        }
    }
}
