/*
 * Runnable that empties the add-vehicle fragment's list adapter and swaps the loading indicator
 * for the visible list view, doing nothing once the fragment reference has been cleared.
 */
package app.ui2;

import android.view.View;

public final class ClearListRunnable implements Runnable {
    public final AddVehicleFragment.VehicleMakesRequest.Listener holder;

    public ClearListRunnable(AddVehicleFragment.VehicleMakesRequest.Listener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        AddVehicleFragment fragment = holder.outer.fragmentRef.get();
        if (fragment == null) {
            return;
        }

        fragment.adapter.clear();
        fragment.loadingIndicator.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
