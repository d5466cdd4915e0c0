/*
 * Opens a popup menu anchored to a trip card's tag button and sends the chosen tag for that trip
 * to the trip service. Each listed menu item maps to a fixed tag string. Success is ignored, and
 * an error shows an error toast through the activity's runIfActive.
 */
package app.ui2;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.service.TripService;

import com.aware360.iDriveAware.R;

public final class TripTagMenuClickListener implements View.OnClickListener {
    public final TripCardAdapter.TripViewHolder item;
    public final TripCardAdapter holder;

    public TripTagMenuClickListener(TripCardAdapter holder, TripCardAdapter.TripViewHolder item) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(holder.activity, item.tagTripButton);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // DRIVER is the default, so any item id not matched in the switch below sends
                // DRIVER.
                String tag = "DRIVER";
                switch (menuItem.getItemId()) {
                    case R.id.item_passenger:
                        tag = "PASSENGER";
                        break;
                    case R.id.item_public_transport:
                        tag = "PUBLIC_TRANSPORT";
                        break;
                    case R.id.item_water:
                        tag = "WATER";
                        break;
                    case R.id.item_other:
                        tag = "OTHER";
                        break;
                }
                // The trip id is sent as its string form. A request is made for every pick, with
                // no check against the trip's current tag.
                holder.tripService.tagTrip(item.trip.getId().toString(), tag, new TripService.TripActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String message) {
                        // The error callback does not touch views itself. The toast is handed to
                        // runIfActive on the activity.
                        holder.activity.runIfActive(new Runnable() {
                            @Override
                            public void run() {
                                android.widget.Toast toast = android.widget.Toast.makeText(
                                        holder.activity,
                                        holder.activity.getText(R.string.error),
                                        android.widget.Toast.LENGTH_LONG);
                                // CENTER gravity with a y offset of 100 pixels places the toast
                                // below the middle of the screen.
                                toast.setGravity(android.view.Gravity.CENTER, 0, 100);
                                toast.show();
                            }
                        });
                    }
                });
                // Returning true marks the menu click as handled.
                return true;
            }
        });
        // The items are inflated before show so the popup opens with them.
        popup.inflate(R.menu.menu_trip_tag);
        popup.show();
    }
}
