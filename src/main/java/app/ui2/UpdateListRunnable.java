/*
 * Runnable that replaces the add-vehicle fragment's list contents with the loaded items, scrolls
 * back to the first entry and swaps the loading indicator for the list, doing nothing once the
 * fragment reference is gone.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;

public final class UpdateListRunnable implements Runnable {
    public final ArrayList items;
    public final AddVehicleFragment.VehicleMakesRequest.Listener holder;

    public UpdateListRunnable(AddVehicleFragment.VehicleMakesRequest.Listener holder,
                       ArrayList items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void run() {
        AddVehicleFragment fragment = holder.outer.fragmentRef.get();
        if (fragment == null) {
            return;
        }

        fragment.adapter.clear();
        fragment.adapter.addAll(items);
        fragment.listView.setSelection(0);
        fragment.loadingIndicator.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
