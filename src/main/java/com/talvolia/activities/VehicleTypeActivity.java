/*
 * Form screen for entering a vehicle's make, model and year and posting them to the fleet backend.
 * onCreate builds the views: a make spinner filled from the loaded make list, a model text field,
 * and a year spinner counting down from the current year to 1990. The Next button validates the
 * form, shows a progress bar and posts the vehicle type. The callback then returns to
 * LauncherActivity on success or shows an error line on failure, both on the UI thread. Services
 * are looked up lazily from the ServiceFactory and kept in fields.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.SetVehicleTypeListener;
import app.service.ThemeManager;
import app.service.VehicleMakesLoader;
import app.ui.BaseFragmentActivity;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.VehicleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class VehicleTypeActivity extends Activity {

    /**
     * Filled lazily by getAppComponent; read it through that getter so it is never null.
     */
    public ThemeManager appComponent;
    /**
     * Resolved on the first valid Next click and reused for later posts.
     */
    public VehicleMakesLoader vehicleService;
    public TextView errorView;
    public ProgressBar loadingIndicator;
    public Spinner makeSpinner;
    public EditText modelEdit;
    public Spinner yearSpinner;
    public Button nextButton;

    /**
     * Looks up the theme service on the first call and caches it; later calls return the cached
     * instance.
     */
    public final ThemeManager getAppComponent() {
        if (appComponent == null) {
            appComponent = (ThemeManager) ServiceFactory.getInstance(getApplicationContext()).getService(29);
        }
        return appComponent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_type_layout);

        BaseFragmentActivity.setupSystemBars(
                getWindow(),
                findViewById(R.id.root_layout),
                findViewById(R.id.activity_status_bar));
        ImageView header = (ImageView) findViewById(R.id.logo);
        // The logo image is taken from the theme service.
        header.setImageDrawable(getAppComponent().logoDrawable);

        // Loaded through TypefaceCache and shared by the title, the model field, the error line
        // and the Next button.
        Typeface latoMedium = TypefaceCache.getTypeface(this, "fonts/Lato-Regular.ttf");
        TextView titleView = (TextView) findViewById(R.id.text_view_vehicle_type);
        titleView.setTypeface(latoMedium);

        makeSpinner = (Spinner) findViewById(R.id.spinner_make);
        ArrayList<String> vehicleMakes = VehicleMakesLoader.loadVehicleMakes(this.getApplicationContext());
        ArrayAdapter<String> makeAdapter = new ArrayAdapter<String>(this, R.layout.make_spinner_item, vehicleMakes);
        makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        makeSpinner.setAdapter(makeAdapter);

        modelEdit = (EditText) findViewById(R.id.edit_text_model);
        modelEdit.setTypeface(latoMedium);

        yearSpinner = (Spinner) findViewById(R.id.spinner_year);
        ArrayList<String> years = new ArrayList<String>();
        // Newest first, from the current year down to 1990 inclusive, so the spinner's default
        // item is the current year. Every entry is a decimal string, which the Next handler parses
        // back.
        for (int iYear = Calendar.getInstance().get(Calendar.YEAR); iYear >= 1990; --iYear) {
            years.add(String.valueOf(iYear));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.make_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        loadingIndicator = (ProgressBar) findViewById(R.id.av_loading_indicator);
        // INVISIBLE rather than GONE, so the bar keeps its layout space while hidden.
        loadingIndicator.setVisibility(View.INVISIBLE);

        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setTypeface(latoMedium);
        errorView.setVisibility(View.INVISIBLE);

        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setTypeface(latoMedium);
        getAppComponent().styleButton(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each click clears any earlier error before validating again.
                errorView.setVisibility(View.INVISIBLE);

                String make = (String) makeSpinner.getSelectedItem();
                // An empty make list leaves no selected item; an empty make string is then posted.
                if (make == null) {
                    make = "";
                }
                String model = modelEdit.getText().toString().trim();
                int year = Integer.parseInt((String) yearSpinner.getSelectedItem());
                // Trimming makes whitespace-only input empty, so a blank model is rejected here.
                // Years parsed from the spinner are always at least 1990.
                if (model.length() <= 0 || year <= 0) {
                    errorView.setText(getString(R.string.form_vehicle_type_error));
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    // Stays visible until one of the callback's runnables hides it.
                    loadingIndicator.setVisibility(View.VISIBLE);
                    if (vehicleService == null) {
                        vehicleService = (VehicleMakesLoader) ServiceFactory.getInstance(getApplicationContext()).getService(17);
                    }

                    VehicleMakesLoader vehicleClient = vehicleService;
                    VehicleMakesLoader.VehicleErrorCallback callback = new VehicleMakesLoader.VehicleErrorCallback() {
                        @Override
                        public final void onSuccess() {
                            // UI changes are posted with runOnUiThread so they run on the main
                            // thread, whichever thread delivers the result.
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    loadingIndicator.setVisibility(View.INVISIBLE);
                                    Intent i = new Intent(VehicleTypeActivity.this, LauncherActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing launcher
                                    // instance and removes the activities above it instead of
                                    // stacking a new one; finish then drops this form as well.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.stay, R.anim.stay);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public final void onError(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    loadingIndicator.setVisibility(View.INVISIBLE);
                                    // The message passed to onError is not shown; a fixed
                                    // launch-error string is used instead. The form keeps its
                                    // values, so Next can be pressed again.
                                    errorView.setText(getString(R.string.launch_error));
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    };
                    Objects.requireNonNull(vehicleClient);
                    Diag.d("VehicleService", "setVehicleType...");
                    // The device locale's language code goes into the posted VehicleType; the
                    // listener is given the same make, model and year along with the callback.
                    FleetManager.PostVehicleType(new VehicleType(make, model, year, Locale.getDefault().getLanguage()),
                            new SetVehicleTypeListener(vehicleClient, make, model, year, callback));
                }
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
