/*
 * Fills the vehicle class activity's scrollable layout from a pair holding a list of vehicle
 * classes and the current vehicle, with one selectable fragment per class. Run clears the layout
 * and records the vehicle's class type as the activity's selection. It then rebuilds the
 * activity's list of weak fragment references and places spacer dividers around the fragments.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWVehicle;
import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui2.DividerFactory;
import app.ui2.VehicleClassFragment;

public final class VehicleClassPopulateRunnable implements Runnable {
    public final Pair vehiclePair;
    public final VehicleClassActivity.VehicleClassLoadTask owner;


    public VehicleClassPopulateRunnable(VehicleClassActivity.VehicleClassLoadTask loadTask,
                                        Pair vehiclePair) {
        this.owner = loadTask;
        this.vehiclePair = vehiclePair;
    }

    public final void run() {
        VehicleClassActivity activity = this.owner.activity;
        Pair vehiclePair = this.vehiclePair;
        int initialState = VehicleClassActivity.INITIAL_STATE;
        // The layout is cleared even when the pair holds a null, so a missing list or vehicle
        // leaves it empty rather than showing old rows.
        activity.clearScrollableLayout();
        List vehicleClasses = (List) vehiclePair.first;
        BWVehicle vehicle = (BWVehicle) vehiclePair.second;
        if (vehicleClasses != null && vehicle != null) {
            BWVehicleClass.Type activityVehicleClassType = vehicle.getBwVehicleClass().getType();
            activity.selectedType = activityVehicleClassType;
            activity.listeners = new ArrayList();
            Iterator iterator = vehicleClasses.iterator();

            while (iterator.hasNext()) {
                BWVehicleClass vclass = (BWVehicleClass) iterator.next();
                activity.showInScrollable(DividerFactory.create(R.dimen.view_size_16_dip));

                BWVehicleClass.Type vclassType = vclass.getType();
                String vclassDisplayableWeight = vclass.getWeightString(activity);
                // True for the class whose type equals the vehicle's; for three classes with the
                // vehicle in the second, KeySelected comes out false, true, false.
                boolean vclassType2 = activity.selectedType == vclass.getType();

                Fragment fragment = new VehicleClassFragment();
                Bundle bundle = new Bundle();
                // The type is passed as its enum ordinal, so the fragment must map it back using
                // the same enum order.
                bundle.putInt("KeyType", vclassType.ordinal());
                bundle.putString("KeySubtitle", vclassDisplayableWeight);
                bundle.putBoolean("KeySelected", vclassType2);
                fragment.setArguments(bundle);
                activity.listeners.add(new WeakReference<>(fragment));

                activity.showInScrollable(fragment);
            }

            // Closing divider: N classes produce N+1 dividers, one before each fragment and one
            // after the last.
            activity.showInScrollable(DividerFactory.create(R.dimen.view_size_16_dip));
        }
    }
}
