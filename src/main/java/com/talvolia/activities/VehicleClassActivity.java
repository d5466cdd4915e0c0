/*
 * Vehicle class picker screen. When the service container is ready, it shows the header and a
 * progress dialog and queries vehicles. Listener then hands the outcome to dispatch runnables,
 * which close the dialog and either load the classes or show an error. Picking a class updates
 * each live fragment's mark at once and saves the choice in the background. The busy flag lets
 * only one save run at a time, and a failed save restores the marks of the last confirmed type.
 */
package com.talvolia.activities;

import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import app.core.Dialogs;
import app.core.Executors;
import scan.DialogDispatchRunnable;
import app.service.ActiveVehicleLoader;
import app.service.DatabaseService;
import app.service.ServiceFactory;
import app.service.SetCurrentVehicleTask;
import app.service.VehicleClassLoader;
import app.service.VehicleMakesLoader;
import app.service.VehicleQueryListener;
import app.ui.BaseFragmentActivity;
import app.ui.DispatchRunnable;
import app.ui2.HeaderFragment;
import app.ui2.VehicleClassFragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWVehicle;
import com.talvolia.datamodel.BWVehicleClass;
import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen for picking the vehicle class.
 */
public class VehicleClassActivity extends BaseFragmentActivity implements VehicleClassFragment.VehicleClassListener {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Weak references to the class fragments; updateSelection skips any whose referent is gone.
     * Must be non-null before a selection is made.
     */
    public ArrayList listeners;
    /**
     * Last type whose save succeeded; null until the first success. A failed save puts the marks
     * back to this type.
     */
    public BWVehicleClass.Type selectedType;

    /**
     * True while a save is in flight; picks are ignored until onSuccess or the error runnable
     * clears it.
     */
    public boolean busy = false;

    @Override
    public final void onContainerReady(ServiceFactory container) {
        clearTopLayout();
        Fragment headerFragment = HeaderFragment.newInstance(getResources().getString(R.string.Vehicle_class), true, 0);
        showHeaderFragment(headerFragment);

        // add loading data spinner
        androidx.appcompat.app.AlertDialog progressDialog = Dialogs.showProgressDialog(this, 0);
        VehicleMakesLoader vehicleClient = (VehicleMakesLoader) getServiceContainer().getService(17);
        VehicleMakesLoader.VehicleErrorCallback callback = new Listener(progressDialog);
        Objects.requireNonNull(vehicleClient);
        FleetManager.QueryVehicles(new VehicleQueryListener(vehicleClient, callback));
    }

    @Override
    public final void onDataReady() {}

    @Override
    public final void onLayoutReady() {
        // Layout-ready here simply leaves the screen, using the back animation below.
        onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Slide pair applied after going back, so the screen leaves to the right.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Marks the fragment whose vehicleType equals type and unmarks every other live one; with
     * null, all live fragments end up unmarked.
     */
    public final void updateSelection(BWVehicleClass.Type type) {
        ArrayList list;
        VehicleClassFragment ui;

        list = listeners;
        for (int i = 0; i < list.size(); i++) {

            // get UI

            ui = (VehicleClassFragment) ((WeakReference) list.get(i)).get();
            if (ui == null)
                continue;

            // update selection

            if (ui.vehicleType == type)
                ui.markSelected();
            else
                ui.markUnselected();
        }
    }

    // select and unselect

    @Override
    public final void selectVehicleClass(final BWVehicleClass.Type type) {
        if (busy)
            return;
        // Re-picking the confirmed type makes no call.
        if (selectedType == type)
            return;
        busy = true;

        // Marks change before the save is confirmed; onError restores them.
        updateSelection(type);

        VehicleMakesLoader vehicleClient = (VehicleMakesLoader) getServiceContainer().getService(17);

        String vehicleClassId = BWVehicleClass.getId(type);
        VehicleMakesLoader.VehicleErrorCallback callback = new VehicleMakesLoader.VehicleErrorCallback() {

            @Override
            public final void onSuccess() {
                // selectedType moves only here, so it names the last type the save accepted.
                selectedType = type;
                busy = false;
            }

            @Override
            public final void onError(String message) {

                // revert to original selection, and await another try

                runIfActive(new Runnable() {
                    @Override
                    public final void run() {
                        // Puts the marks back to the last confirmed type. For example, if A is
                        // confirmed and the user picks B, B is marked at once, then A again after
                        // the failure.
                        updateSelection(selectedType);
                        Dialogs.showMessageDialog(VehicleClassActivity.this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.something_went_wrong),
                                null);
                        // Cleared after the error dialog is shown, so the user can pick again.
                        busy = false;
                    }
                });
            }
        };
        Objects.requireNonNull(vehicleClient);
        Executors.execute(new SetCurrentVehicleTask(vehicleClient, callback, vehicleClassId));
    }

    /**
     * Told how the vehicles query ended: the classes then load (DispatchRunnable kind 0), or an
     * error shows whose OK leaves the screen (DialogDispatchRunnable kind 1). Both close the
     * progress dialog.
     */
    public final class Listener implements VehicleMakesLoader.VehicleErrorCallback {
        public final VehicleClassActivity outerActivity = VehicleClassActivity.this;
        public final androidx.appcompat.app.AlertDialog progressDialog;

        public Listener(androidx.appcompat.app.AlertDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public final void onError(String message) {
            runIfActive(new DialogDispatchRunnable(this, progressDialog, 1));
        }

        @Override
        public final void onSuccess() {
            runIfActive(new DispatchRunnable(this, progressDialog, 0));
        }
    }

    /**
     * Reads the stored vehicle classes and the active vehicle off the main thread; the list is then
     * rebuilt from them (VehicleClassPopulateRunnable).
     */
    public final class VehicleClassLoadTask extends AsyncTask<ServiceFactory, Void, Pair<ArrayList<BWVehicleClass>, BWVehicle>> {
        public final VehicleClassActivity activity = VehicleClassActivity.this;

        @Override
        protected final Pair<ArrayList<BWVehicleClass>, BWVehicle> doInBackground(ServiceFactory... factories) {
            // Both reads run on the background thread using the service factory passed to execute;
            // factories[0] must be supplied.
            DatabaseService database = (DatabaseService) factories[0].getService(15);
            ArrayList<BWVehicleClass> classes = database.readTransaction(new VehicleClassLoader());
            BWVehicle vehicle = database.readTransaction(new ActiveVehicleLoader());
            return new Pair<>(classes, vehicle);
        }

        @Override
        protected final void onPostExecute(Pair<ArrayList<BWVehicleClass>, BWVehicle> result) {
            // The loaded pair is handed on unchanged to the populate runnable, which runs through
            // runIfActive.
            runIfActive(new VehicleClassPopulateRunnable(this, result));
        }
    }
}
