/*
 * Lets the user find or enter a VIN and attach that vehicle to a job, where orgId and jobId come
 * from the fragment arguments read in setupViews. Typing, or a scan result written into the field,
 * goes through the TextWatcher to searchVehicles, which debounces by 500 ms on the main-thread
 * handler before a VehicleSearchTask calls FleetManager.SearchVehicleIdentity. The Add button
 * first registers the typed VIN with FleetManager.RegisterVehicleIdentity. A returned vehicle then
 * goes to addVehicleToJob, which links it to the job and tells the host activity through
 * OnVehicleAddedListener. searchRunnable is shared with VehicleSearchTask, which clears it when it
 * runs.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.core.TypefaceCache;
import app.service.JobRepository;
import app.service.JobVehicleUpdateListener;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.VehicleIdentityHandler;
import app.service.VehicleMakesLoader;
import app.ui.BaseFragmentActivity;

/**
 * Hands itself to VehicleIdentityAdapter as the selection listener; the VehicleSelectionListener
 * interface declares no methods.
 */
public class AddVehicleFragment extends BaseFragment implements VehicleIdentityAdapter.VehicleSelectionListener {

    // Variables
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one search waiting on the handler. searchVehicles removes it before posting a new one,
     * and VehicleSearchTask sets it back to null when it runs.
     */
    public Runnable searchRunnable;
    public EditText vinEditText;
    public Button addButton;
    public ListView listView;
    public VehicleIdentityAdapter adapter;
    public ProgressBar loadingIndicator;
    /**
     * Set in onAttach only when the host context implements OnVehicleAddedListener. While it is
     * null, the Add button does nothing.
     */
    public OnVehicleAddedListener listener = null;
    /**
     * Both default to 0 when the argument key is missing. VehicleSearchTask reads orgId, and
     * addVehicleToJob reads jobId.
     */
    public int orgId, jobId;

    @Override
    public void setupViews(@NonNull ServiceFactory services, View view) {
        // Get service(s)
        ThemeManager themeService = getThemeService();
        // UI variables
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // Process argument values (if any)
        orgId = getArguments().getInt("keyOrgId", 0);
        jobId = getArguments().getInt("keyJobId", 0);
        // Add our scan button click listener
        ImageView scanButton = view.findViewById(R.id.scan_button);
        // The request code 25631 must match the value checked in onActivityResult, or the scan
        // result is passed to super and ignored here.
        scanButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, VINScannerActivity.class);
            startActivityForResult(intent, 25631);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        });
        // Setup UI elements and listeners
        addButton = view.findViewById(R.id.add_button);
        addButton.setTypeface(latoRegular);
        addButton.setEnabled(false);//initially, user has too insert some VIN string to enable 'ADD' button
        themeService.styleButton(addButton);
        addButton.setOnClickListener(v -> {
            // With no host to notify there is no point registering, so no dialog is shown and no
            // request is sent.
            if (listener == null) return;
            // Hide keyboard and clear vinEditText focus
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
            baseFragmentActivity.hideKeyboard();
            vinEditText.clearFocus();
            // Read current value for registration
            String vin = vinEditText.getText().toString();
            // Show wait dialog
            ensureDialog();
            // Register vehicle
            VehicleMakesLoader syncService = getSyncService();
            int organizationId = orgId;
            // The wait dialog opened just above stays up until addVehicleToJob ends or
            // VehicleRegisterErrorTask dismisses it. onVehicle continues with the returned
            // identity, and onReady shows the registration error. Both are marshalled onto the UI
            // thread.
            FleetManager.RegisterVehicleIdentity(vin, organizationId, vin, "", new VehicleIdentityHandler(syncService, vin, organizationId,
                    new VehicleMakesLoader.VehicleLoadCallback() {
                        @Override
                        public void onVehicle(BWVehicleIdentity vehicle) {
                            runOnUiThreadSafe(() -> addVehicleToJob(vehicle));
                        }
                        @Override
                        public void onReady() {
                            runOnUiThreadSafe(new VehicleRegisterErrorTask(AddVehicleFragment.this));
                        }
            }));
        });
        vinEditText = view.findViewById(R.id.vin_edit_text);
        vinEditText.setTypeface(latoRegular);
        vinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace alone counts as empty. For example, "  "
                // becomes "", which disables Add and searches with an empty query.
                String query = vinEditText.getText().toString().trim();
                // Update 'Add' button state (disabled for empty query)
                addButton.setEnabled(!query.isEmpty());
                // Enable search when user stops typing for 500ms
                searchVehicles(query);
            }
        });
        // Setup ListView
        listView = view.findViewById(R.id.list_view);
        // The adapter starts with an empty list; the fragment passes itself as the selection
        // listener.
        adapter = new VehicleIdentityAdapter((BaseFragmentActivity)getActivity(), new ArrayList<>(), this);
        listView.setAdapter(adapter);
        // Setup loading indicator
        loadingIndicator = view.findViewById(R.id.av_loading_indicator);
        // It is hidden here, but the searchVehicles call just below shows it straight away.
        loadingIndicator.setVisibility(View.GONE);
        // Fetch initial vehicle list
        searchVehicles("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request is handled here; other request codes go to super.
        if (requestCode == 25631) {
            String scanResult;
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                scanResult = data.getStringExtra("SCAN_RESULT");
            } else {
                scanResult = null;
            }
            // A cancelled scan, missing data or a missing extra leaves the field untouched.
            if (scanResult == null) return;
            // setText fires the TextWatcher, so a scanned VIN enables Add and schedules a search
            // exactly as typing would.
            String vin = VINScannerActivity.extractVin(scanResult);
            vinEditText.setText(vin);
            vinEditText.clearFocus();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws ClassCastException, and the
            // listener stays null.
            listener = (OnVehicleAddedListener)context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_vehicle_to_job;
    }

    /**
     * One vehicle search started by this fragment. The fragment is held weakly, since the answer
     * may come after it has gone.
     */
    public static final class VehicleMakesRequest {
        public final WeakReference<AddVehicleFragment> fragmentRef;

        public VehicleMakesRequest(AddVehicleFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /** Given to the search query; the answer (VehicleIdentityHandler2) goes to outer's fragment. */
        public static final class Listener implements VehicleMakesLoader.VehicleMakesMarker {
            public final VehicleMakesRequest outer;

            public Listener(VehicleMakesRequest outer) {
                this.outer = outer;
            }
        }
    }

    public interface OnVehicleAddedListener {
        void onVehicleAdded();
    }

    /**
     * Shows the wait dialog and links the vehicle's id to jobId through
     * FleetManager.UpdateJobVehicle. Either outcome dismisses the dialog on the UI thread. Success
     * then notifies the host listener, and an error shows a generic long toast centred and shifted
     * 100 px down.
     */
    public void addVehicleToJob(BWVehicleIdentity vehicle) {
        ensureDialog();
        JobRepository jobService = getJobService();
        int jobId = this.jobId;
        FleetManager.UpdateJobVehicle(jobId, vehicle.getId(), new JobVehicleUpdateListener(jobService, jobId, vehicle,
                new JobRepository.TaskUpdateCallback() {
            @Override
            public void onSuccess() {
                runOnUiThreadSafe(() -> {
                    dismissDialog();
                    listener.onVehicleAdded();
                });
            }
            @Override
            public void onError(String errorMessage, int status) {
                runOnUiThreadSafe(() -> {
                    dismissDialog();
                    Toast toast = Toast.makeText(getActivity(), getText(R.string.error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                });
            }
        }));
    }

    /**
     * Each call shows the loading indicator, hides the list and replaces any pending search with a
     * new one posted 500 ms later. For example, typing "1", "12" and "123" less than 500 ms apart
     * runs only the "123" search, 500 ms after the last keystroke.
     */
    public void searchVehicles(String query) {
        // Disable ListView and show loading indicator
        loadingIndicator.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // Cancel any pending searchRunnable
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        // The task gets a weak reference, so a search that comes due after the fragment is gone
        // does nothing.
        searchRunnable = new VehicleSearchTask(new WeakReference<>(this), query);
        // Run the search after a delay of 500ms (debounce)
        handler.postDelayed(searchRunnable, 500L);
    }

}
