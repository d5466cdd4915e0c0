package app.ui2;

import android.view.View;

import com.talvolia.datamodel.BWVehicleIdentity;

/**
 * A tap on a found vehicle in the add-vehicle-to-job list: that already registered vehicle is set
 * on the job. The row's holder is read from its tag at tap time, so a recycled row gives the
 * vehicle it shows now. Nothing happens without a host to report to, as with the Add button.
 */
public final class VehicleItemClickListener implements View.OnClickListener {
    public final VehicleIdentityAdapter adapter;
    public final View itemView;

    public VehicleItemClickListener(VehicleIdentityAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        VehicleIdentityAdapter.VehicleViewHolder holder = (VehicleIdentityAdapter.VehicleViewHolder) itemView.getTag();
        BWVehicleIdentity vehicle = holder != null ? holder.vehicle : null;
        AddVehicleFragment fragment = (AddVehicleFragment) adapter.fragment;
        if (vehicle == null || fragment.listener == null) {
            return;
        }
        fragment.addVehicleToJob(vehicle);
    }
}
