/*
 * Runs on the UI thread when vehicle registration ends without a vehicle. It dismisses the
 * fragment's wait dialog and shows a long, centred registration-error toast shifted 100 px down.
 */
package app.ui2;

import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class VehicleRegisterErrorTask implements Runnable {

    public final AddVehicleFragment owner;

    public VehicleRegisterErrorTask(AddVehicleFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismissDialog();
        Toast toast = Toast.makeText(owner.getActivity(), owner.getText(R.string.error_register_vehicle), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }

}
