/*
 * Opens IdentityVehicleActivity for the vehicle shown in a VehicleAdapter row, with a slide
 * transition. The vehicle is read on click from the VehicleViewHolder stored as the row view's
 * tag, and is passed in a VehicleIdentityParcel together with its organization id.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWVehicleIdentity;
import parcel.VehicleIdentityParcel;

public final class VehicleClickListener implements View.OnClickListener
{
    public final VehicleAdapter adapter;
    public final View itemView;

    public VehicleClickListener(VehicleAdapter adapter, View itemView)
    {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v)
    {
        // Reading the tag on each click uses whatever vehicle the holder holds at that moment, not
        // the one it held when this listener was created.
        VehicleAdapter.VehicleViewHolder holder = (VehicleAdapter.VehicleViewHolder) itemView.getTag();
        BWVehicleIdentity vehicleIdentity = holder.vehicle;
        Intent intent = new Intent(adapter.getContext(), IdentityVehicleActivity.class);
        Bundle vehicleIdentityBundle = new Bundle();
        VehicleIdentityParcel vehicleIdentityParcel = new VehicleIdentityParcel(vehicleIdentity);
        vehicleIdentityBundle.putParcelable("KeyVehicleIdentity", vehicleIdentityParcel);
        vehicleIdentityBundle.putInt("KeyOrgId", vehicleIdentity.getOrgId());
        intent.putExtras(vehicleIdentityBundle);
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.right_slide_in,R.anim.left_slide_out);
    }
}
