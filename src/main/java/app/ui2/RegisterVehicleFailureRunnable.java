/*
 * Runs on the UI thread after a vehicle registration that did not produce a vehicle. It closes the
 * fragment's progress dialog and shows a centred error toast.
 */
package app.ui2;

import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class RegisterVehicleFailureRunnable implements Runnable {

	public final VinEditorFragment registration;

	@Override
	public final void run() {
		// The dialog opened before the registration request is closed first, so the form can be
		// used again.
		registration.dismissDialog();
		Toast toast = Toast.makeText(registration.getActivity(), registration.getText(R.string.error_register_vehicle), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();
	}

	public RegisterVehicleFailureRunnable(VinEditorFragment registration) {
		this.registration = registration;
	}
}
