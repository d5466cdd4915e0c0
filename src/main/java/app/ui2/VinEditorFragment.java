/*
 * Lets the user type or scan a VIN and register that vehicle with the organisation passed in the
 * "keyOrg" argument. The add button is enabled only while the trimmed VIN is non-empty. Scanning
 * opens VINScannerActivity for a result, and the scanned VIN fills the field. Adding sends the VIN
 * to FleetManager and shows a progress dialog. A returned vehicle clears the form and tells the
 * host activity through OrganizationListener; otherwise an error toast is shown.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;

import app.core.TypefaceCache;
import parcel.OrgParcelWrapper;
import parcel.OrgParcelable;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.VehicleIdentityHandler;
import app.service.VehicleMakesLoader;
import app.ui.BaseFragmentActivity;

public class VinEditorFragment extends BaseFragment {

	/**
	 * Implemented by the host activity to learn that a vehicle was registered to the organisation.
	 */
	public interface OrganizationListener {
		void onOrganizationUpdated(BWOrganization organization);
	}

	/**
	 * Read from the arguments in setupViews; while it is null the add button does nothing.
	 */
	public BWOrganization organization;

	public EditText vinEditText;

	public Button addButton;

	/**
	 * Set in onAttach only if the host implements OrganizationListener; when null, the add button
	 * does nothing.
	 */
	public OrganizationListener listener = null;

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_vin_editor;
	}

	@Override
	public final void setupViews(ServiceFactory services, final View rootView) {
		ThemeManager themeManager = getThemeService();
		final Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
		// A missing "keyOrg" parcel returns here, before any click listener or the VIN watcher is
		// set, so scan and add stay inert.
		final OrgParcelWrapper parcelable = (OrgParcelable) (getArguments().getParcelable("keyOrg"));
		if(parcelable == null) return;
		organization = (BWOrganization) parcelable.value;

		LinearLayout labelLayout = rootView.findViewById(R.id.label_layout);
		// The label row is hidden, but its field is still styled and cleared with the form.
		labelLayout.setVisibility(View.GONE);
		TextView labelTextView = rootView.findViewById(R.id.label_text_view);
		labelTextView.setTypeface(regularTypeface);
		TextView labelEditText = rootView.findViewById(R.id.label_edit_text);
		labelEditText.setTypeface(regularTypeface);
		ImageView scanButton = rootView.findViewById(R.id.scan_button);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity = getActivity();
				final Intent intent = new Intent(activity, VINScannerActivity.class);
				// The request code must match the one checked in onActivityResult.
				startActivityForResult(intent, 25638);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			}
		});
		this.addButton = rootView.findViewById(R.id.add_button);
		addButton.setTypeface(regularTypeface);
		// The button stays disabled until the VIN watcher sees non-blank text.
		addButton.setEnabled(false);
		themeManager.styleButton(addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(organization != null) {
					if(listener != null) {
						((BaseFragmentActivity) getActivity()).hideKeyboard();
						vinEditText.clearFocus();
						labelEditText.clearFocus();
						final String vin = vinEditText.getText().toString();
						int orgId = organization.getId();
						// The dialog opened here is closed by both the failure and the vehicle
						// outcomes.
						ensureDialog();
						VehicleMakesLoader syncService = getSyncService();
						// The VIN is passed as the first and third arguments, with an empty
						// fourth. VehicleIdentityHandler reports either onReady, which runs the
						// failure runnable, or onVehicle with the registered vehicle.
						FleetManager.RegisterVehicleIdentity(vin, orgId, vin, "", new VehicleIdentityHandler(syncService, vin, orgId, new VehicleMakesLoader.VehicleLoadCallback() {
							@Override
							public void onReady() {
								runOnUiThreadSafe(new RegisterVehicleFailureRunnable(VinEditorFragment.this));
							}

							@Override
							public void onVehicle(BWVehicleIdentity vehicle) {
								runOnUiThreadSafe(new Runnable() {
									@Override
									public void run() {
										dismissDialog();
										// Clearing the VIN also fires the watcher, which disables
										// the add button again.
										vinEditText.setText("");
										labelEditText.setText("");
										listener.onOrganizationUpdated(organization);
									}
								});
							}
						}));
					}
				}
			}
		});
		// The click listener above reads this field only at click time, so assigning it after the
		// listener is set is fine.
		this.vinEditText = rootView.findViewById(R.id.vin_edit_text);
		vinEditText.setTypeface(regularTypeface);
		vinEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming keeps the button disabled for whitespace-only input; for example "  "
				// disables it and " 1A " enables it.
				final String vin = vinEditText.getText().toString().trim();
				VinEditorFragment.this.addButton.setEnabled(!vin.isEmpty());
			}
		});
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 25638) {
			String vin = null;

			// A cancelled scan or missing data leaves the field unchanged.
			if (resultCode == Activity.RESULT_OK && data != null) {
				vin = data.getStringExtra("SCAN_RESULT");
			}
			if (vin != null) {
				// The raw scan text is reduced to a VIN before use. Setting the text fires the
				// watcher, which enables the add button when the VIN is non-blank.
				vin = VINScannerActivity.extractVin(vin);
				vinEditText.setText(vin);
				vinEditText.clearFocus();
			}
		} else {
			// Other request codes are passed on to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement the interface gets a null listener, which turns the
			// add button into a no-op.
			listener = (OrganizationListener) context;
		} catch (ClassCastException e) {
			listener = null;
		}
	}
}
